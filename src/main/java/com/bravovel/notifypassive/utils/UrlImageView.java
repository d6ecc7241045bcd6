package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageView extends LinearLayout {
	 
	 private ImageView mImage;
	 private Drawable mDrawable;
	 private Context mContext;
	 
	 public UrlImageView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  init(context);
	 }
	 
	 public UrlImageView(Context context) {
	  super(context);
	  init(context);
	 }
	 
	 private void init(Context context) {
	  
	  mContext = context;
	  
	  mImage = new ImageView(mContext);
	  LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	  mImage.setLayoutParams(params);
	  mImage.setVisibility(View.GONE);
	  
	  addView(mImage);
	 }
	 
	 public void setImageDrawable(final String imageUrl) { 
	  
	  mDrawable = null;
	  mImage.setVisibility(View.GONE);
	  
	  new Thread() {
	   public void run() {
	    
	    try {
	     mDrawable = getDrawableFromUrl(imageUrl);
	     
	     imageLoadedHandler.sendEmptyMessage(0xFFFFFFFF);
	    }
	    catch(MalformedURLException e) {
	     imageLoadedHandler.sendEmptyMessage(0);
	    }
	    catch(IOException e) {
	     imageLoadedHandler.sendEmptyMessage(0);
	    } 
	   }
	  }.start();
	 }
	 
	 private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
	  
	  @Override public boolean handleMessage(Message msg) {   
	   switch(msg.what) {
	    case 0xFFFFFFFF:
	     mImage.setImageDrawable(mDrawable);
	     mImage.setVisibility(View.VISIBLE);
	     break;
	   }
	   
	   return true;
	  }
	 });
	 
	 private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException {
	  try (InputStream content = (InputStream) new URL(url).getContent()) {
	   Drawable image = Drawable.createFromStream(content, "name");
	   // Content that is not an image gives no drawable, which counts as a failed load.
	   if (image == null)
	    throw new IOException("Not an image: " + url);
	   return resize(image);
	  }
	 }
	 private static Drawable resize(Drawable image) {
	        Bitmap b = ((BitmapDrawable)image).getBitmap();
	        // scale to a fixed 500x300 size
	        Bitmap bitmapResized = Bitmap.createScaledBitmap(b,500, 300, false);
	        return new BitmapDrawable(bitmapResized);

	 } 
	}
