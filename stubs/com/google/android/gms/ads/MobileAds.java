// Stand-in for the Google Mobile Ads SDK, which no package registry here serves; ad services are
// not rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize " + applicationCode);
    }
}
