/*
 * Shows the wallpaper images passed in through the intent as a swipeable full-screen pager,
 * opening on a given position, with a banner ad added below. Tapping the set-wallpaper button
 * fetches the current page's image as a bitmap through Glide. On API 24 and above it then asks
 * which screen to apply it to; on older versions it sets it from an AsyncTask. Each launch also
 * advances a counter in shared preferences, and every fourth launch loads an interstitial that is
 * shown from its load callback. The image list and the AdRequest must be ready before init builds
 * the pager and banner.
 */
package com.valtezo.hdwallpapers.activities

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valtezo.hdwallpapers.R
import com.valtezo.hdwallpapers.adapters.SingleImageViewPagerAdapter
import com.valtezo.hdwallpapers.beans.ImagesModel
import com.valtezo.hdwallpapers.utils.AppUtils

import java.io.IOException

class FullImageNewActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set only in onAdLoaded and reset to null on load failure, dismissal or failure to show.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Stops a second interstitial load from starting while one is in flight; set before loadAd and
     * cleared in both load callbacks.
     */
    private var mAdIsLoading = false
    /**
     * Filled once in onCreate and handed to the pager adapter, so onClick indexes the same list
     * the pager displays.
     */
    private val imagesModelArrayList: ArrayList<ImagesModel> = ArrayList()
    private var mPosition: Int = 0
    private lateinit var singleImageViewPagerAdapter: SingleImageViewPagerAdapter
    private lateinit var adRequest: AdRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_fullimage)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        adRequest = AdRequest.Builder().build()
        val bundle = intent.extras
        if (bundle != null) {
            // Defaults to the first page when the caller passes no position; with no extras at all
            // the list stays empty.
            mPosition = bundle.getInt("position", 0)
            imagesModelArrayList.addAll(bundle.getSerializable("categorylist_name") as Collection<ImagesModel>)
        }
        // Must come after the extras are read, because the adapter and the starting page are taken
        // from the list and position at this point.
        init()
        loadFullScreenAds()
    }

    private fun init() {
        // The banner is created in code and added to this container, then loaded with the shared
        // AdRequest built in onCreate.
        val rl: RelativeLayout = findViewById<RelativeLayout>(R.id.ad_view)
        val mAdView = AdView(this)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.adUnitId = getString(R.string.banner_home_footer)
        rl.addView(mAdView)
        mAdView.loadAd(adRequest)

        findViewById<FloatingActionButton>(R.id.fabSetWallpaper).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)

        singleImageViewPagerAdapter = SingleImageViewPagerAdapter(imagesModelArrayList)
        findViewById<ViewPager>(R.id.viewPager).adapter = singleImageViewPagerAdapter
        // Set after the adapter is attached so the pager opens on the image the user picked.
        findViewById<ViewPager>(R.id.viewPager).currentItem = mPosition
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabSetWallpaper -> {
                // Hidden again in both branches of onResourceReady once the bitmap is ready.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // The page index is read at tap time, so the wallpaper matches whichever image the
                // user has swiped to.
                Glide.with(this).asBitmap().load(
                    imagesModelArrayList[findViewById<ViewPager>(R.id.viewPager).currentItem]
                        .image_url
                ).into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // The flag-taking setBitmap overload needs API 24 (N), so only there can
                        // the user choose a screen; older versions just set the system wallpaper.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            setWallpaperAboveN(resource)
                        } else {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            setAsWallpaper(resource)
                        }
                    }

                    // Nothing to release here: the bitmap goes straight to WallpaperManager and no
                    // view keeps it.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }

            R.id.imgBack -> finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun setWallpaperAboveN(bitmap: Bitmap) {
        val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val options =
                arrayOf<CharSequence>("Home screen", "Lock screen", "Home and lock screen wallpaper")

            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Set Wallpaper")
            // which is the index of the tapped row, and the string checks map it back to a choice;
            // for example which = 1 reads "Lock screen" and applies FLAG_LOCK.
            alertDialog.setItems(
                options,
                { dialog, which ->
                    try {
                        dialog.dismiss()
                        if (options[which] == "Home screen") {
                            // The one-argument setBitmap sets the lock screen too: FLAG_SYSTEM alone
                            // keeps this choice to the home screen.
                            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM)
                        } else if (options[which] == "Lock screen") {
                            // A null crop hint makes the whole bitmap the visible area.
                            wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK)
                        } else if (options[which] == "Home and lock screen wallpaper") {
                            wallpaperManager.setBitmap(bitmap)
                            wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK)
                        }
                        // Shown only when the setBitmap calls above return without an IOException;
                        // on an exception the stack trace is printed and no message appears.
                        AppUtils.displaySnackBar(this, "Wallpaper set successfully")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                })
            alertDialog.show()
        }
    }

    private fun setAsWallpaper(bitmap: Bitmap) {
        @SuppressLint("StaticFieldLeak")
        val setAsWallpaperAsync: AsyncTask<Void?, Void?, Void?> =
            object : AsyncTask<Void?, Void?, Void?>() {
                // Written on the worker thread and read in onPostExecute on the main thread after
                // doInBackground has returned.
                private var failed = false

                override fun onPreExecute() {
                    super.onPreExecute()
                }

                // setBitmap runs off the main thread. The snackbar is shown in onPostExecute, back
                // on the main thread, only if setBitmap did not throw.
                override fun doInBackground(vararg params: Void?): Void? {
                    try {
                        val wallpaperManager: WallpaperManager =
                            WallpaperManager.getInstance(this@FullImageNewActivity)
                        wallpaperManager.setBitmap(bitmap)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        failed = true
                    }
                    return null
                }

                override fun onPostExecute(aVoid: Void?) {
                    super.onPostExecute(aVoid)
                    if (!failed) AppUtils.displaySnackBar(this@FullImageNewActivity, "Wallpaper set successfully")
                }
            }
        setAsWallpaperAsync.execute()
    }

    /**
     * The counter lives in a private preferences file named after the app. Launches read 0, 1, 2
     * and write 1, 2, 3; the fourth launch reads 3, writes 0 and requests an ad. The cycle
     * repeats, so an ad is tried on the 4th, 8th and later launches.
     */
    private fun loadFullScreenAds() {
        val sharedPreferences =
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        if (sharedPreferences.getInt("fullimage_ads_counter", 0) == 3) {
            editor.putInt("fullimage_ads_counter", 0).apply()
            // Within this activity instance, this skips the load when one is already running or an
            // ad is already held.
            if (!mAdIsLoading && mInterstitialAd == null) {
                mAdIsLoading = true
                loadAd()
            }
        } else {
            editor.putInt(
                "fullimage_ads_counter",
                sharedPreferences.getInt("fullimage_ads_counter", 0) + 1
            ).apply()
        }
    }

    /**
     * The load is asynchronous: the ad reference is only filled in onAdLoaded, which then shows it
     * through showInterstitial.
     */
    private fun loadAd() {
        val interstitialAdLoadCallback: InterstitialAdLoadCallback =
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppUtils.logI(loadAdError.message)
                    // Clearing both fields lets the counter logic in loadFullScreenAds start a
                    // fresh load.
                    mInterstitialAd = null
                    mAdIsLoading = false
                    val error =
                        "domain: ${loadAdError.domain}, code: ${loadAdError.code}, message: ${loadAdError.message}"
                    AppUtils.logI("onAdFailedToLoad() with error $error")
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    AppUtils.logI("Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    mAdIsLoading = false
                    AppUtils.logI("onAdLoaded()")
                    showInterstitial()
                }
            }
        InterstitialAd.load(
            this,
            getString(R.string.interstitial_full_screen),
            adRequest,
            interstitialAdLoadCallback
        )
        mInterstitialAd?.show(this)
    }

    /**
     * The callback is attached before show so that the reference is dropped once the ad is
     * dismissed or cannot be shown; a successful show only logs.
     */
    private fun showInterstitial() {
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                AppUtils.logI("Ad was dismissed.")
                mInterstitialAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                AppUtils.logI("Ad failed to show.")
                mInterstitialAd = null
            }

            override fun onAdShowedFullScreenContent() {
                AppUtils.logI("Ad showed fullscreen content.")
            }
        }
        mInterstitialAd?.show(this)
    }
}
