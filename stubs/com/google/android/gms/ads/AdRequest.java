// Stand-in for the Google Mobile Ads SDK, which no package registry here serves; ad services are
// not rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
