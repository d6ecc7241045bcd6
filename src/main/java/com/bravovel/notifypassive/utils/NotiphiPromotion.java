/*
 * Holds one promotion's id, title, URL, outlet address, logo link, content and enabled flag as a
 * value with getters and no setters, which can be passed between Android components through a
 * Parcel. writeToParcel and the private Parcel constructor write and read the seven fields in the
 * same fixed order. CREATOR is the entry point Android uses to rebuild instances from that stream.
 */
package com.bravovel.notifypassive.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class NotiphiPromotion implements Parcelable {
	
	private int promotionId;
	private String promoTitle;
	private String promoUrl;
	private String promoOutletAddress;
	private String promoCompanyLogoLink;
	private String promoContent;
	private boolean promoEnabled;
	
	public NotiphiPromotion(int promotionId, String promoTitle,
			String promoUrl, String promoOutletAddress,
			String promoCompanyLogoLink, String promoContent,
			boolean promoEnabled) {
		this.promotionId = promotionId;
		this.promoTitle = promoTitle;
		this.promoUrl = promoUrl;
		this.promoOutletAddress = promoOutletAddress;
		this.promoCompanyLogoLink = promoCompanyLogoLink;
		this.promoContent = promoContent;
		this.promoEnabled = promoEnabled;
	}
	
	public int getPromotionId() {
		return promotionId;
	}
	
	public String getPromoTitle() {
		return promoTitle;
	}
	
	public String getPromoUrl() {
		return promoUrl;
	}
	
	public String getPromoOutletAddress() {
		return promoOutletAddress;
	}
	
	public String getPromoCompanyLogoLink() {
		return promoCompanyLogoLink;
	}
	
	public String getPromoContent() {
		return promoContent;
	}
	
	public boolean isPromoEnabled() {
		return promoEnabled;
	}
	
	@Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor or other special object.
        return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(promotionId);
		dest.writeString(promoTitle);
		dest.writeString(promoUrl);
		dest.writeString(promoOutletAddress);
		dest.writeString(promoCompanyLogoLink);
		dest.writeString(promoContent);
		// The boolean is written as an int, 1 for true and 0 for false. Any change to this write
		// order must be mirrored in the Parcel constructor, or fields will be read back into the
		// wrong slots.
		dest.writeInt(promoEnabled ? 1 : 0);
    }
	
	private NotiphiPromotion(Parcel in) {
		promotionId = in.readInt();
		promoTitle = in.readString();
		promoUrl = in.readString();
		promoOutletAddress = in.readString();
		promoCompanyLogoLink = in.readString();
		promoContent = in.readString();
		// Only a stored 1 reads back as enabled; any other int gives false.
		promoEnabled = in.readInt() == 1;
	}
	
	/**
	 * Android looks this field up by the name CREATOR when unparcelling. newArray only allocates
	 * an array whose slots are all null.
	 */
	public static final Parcelable.Creator<NotiphiPromotion> CREATOR = new Parcelable.Creator<NotiphiPromotion>() {
        public NotiphiPromotion createFromParcel(Parcel in) {
            return new NotiphiPromotion(in);
        }

        public NotiphiPromotion[] newArray(int size) {
            return new NotiphiPromotion[size];
        }
    };
}
