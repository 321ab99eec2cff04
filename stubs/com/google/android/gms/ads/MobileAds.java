/* Stand-in for the Google Mobile Ads SDK, which no registry here serves and no ad service backs: it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
