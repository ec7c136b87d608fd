/*
 * Stand-in for the ad service's banner view: no ad is fetched; getAd() shows a plain grey strip
 * where the banner would be. It only offers the members that FunnyviewerActivity calls.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MMAdView extends View {

    private String apid;
    private int adWidth, adHeight;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setWidth(int width) {
        adWidth = width;
    }

    public void setHeight(int height) {
        adHeight = height;
    }

    /**
     * Only paints grey; requests no ad.
     */
    public void getAd() {
        setBackgroundColor(Color.GRAY);
    }
}
