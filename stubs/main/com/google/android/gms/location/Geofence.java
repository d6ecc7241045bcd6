package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence (a device service, not rebuilt here): a circle the
 * device watches, known by its request id.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Geofence build() {
            final String requestId = mRequestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return requestId;
                }
            };
        }
    }
}
