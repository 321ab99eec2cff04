/*
 * Initializes the Fresco image pipeline with downsampling and the Mobile Ads SDK once at process
 * start, and keeps the running Application in a static field.
 */
package com.valtezo.hdwallpapers

import android.app.Application

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before the SDK setup, so code run from those initializers can read it; it stays
        // null until this onCreate runs.
        baseApplication = this

        // Initialize Fresco and the Mobile Ads SDK.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build())
        MobileAds.initialize(this) { }

        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
    }

    companion object {
        var baseApplication: BaseApplication? = null
            private set
    }
}
