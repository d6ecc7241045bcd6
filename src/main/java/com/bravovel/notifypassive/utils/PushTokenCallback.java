/*
 * Callback contract reporting whether a push token registration succeeded or failed.
 */
package com.bravovel.notifypassive.utils;

public interface PushTokenCallback {
    void onSuccess();
    void onFailure();
}
