/* Stand-in for the Google Mobile Ads SDK, which no registry here serves and no ad service backs: it shows no ads. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
