// Stand-in for the Google Mobile Ads SDK, which no package registry here serves; ad services are
// not rebuilt. An empty view in the layout's place; loading an ad only logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "loadAd");
    }
}
