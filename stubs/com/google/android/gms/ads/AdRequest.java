// Stand-in for Google Mobile Ads' AdRequest (not the real library): there is no ad service to ask,
// so the request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
