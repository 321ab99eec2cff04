/*
 * Shows the images of one category in a two-column grid, filled live from the database node whose
 * key arrives in the launching intent. onCreate reads the extras, sets up the toolbar, banner and
 * grid adapter over imagesModelArrayList, then attaches a child listener that appends each child
 * to that same list and refreshes the grid; onDestroy detaches it. Tapping an image hands the
 * whole list and the tapped position to the full image screen. Each launch also advances a counter
 * in shared preferences that decides whether an interstitial ad is loaded.
 */
package com.valtezo.hdwallpapers.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.valtezo.hdwallpapers.R
import com.valtezo.hdwallpapers.adapters.CatGridAdapter
import com.valtezo.hdwallpapers.beans.ImagesModel
import com.valtezo.hdwallpapers.utils.AppUtils
import com.valtezo.hdwallpapers.utils.GridSpacingItemDecoration

import `in`.ishankhanna.UberProgressView

import java.util.ArrayList

class CategoryGridActivity : AppCompatActivity(), CatGridAdapter.OnImageClick {

    /**
     * Database node key taken from the "category_name" extra; it is read with !! when the listener
     * is attached and when it is removed, so a launch without that extra throws.
     */
    private var categoryName: String? = null
    /**
     * Toolbar title from "category_title"; a missing extra leaves the title null.
     */
    private var categoryTitle: String? = null
    /**
     * The adapter holds this same list instance, so appending here and calling
     * notifyDataSetChanged is enough to show new items. It is also sent whole to the full image
     * screen.
     */
    private val imagesModelArrayList: ArrayList<ImagesModel> = ArrayList()
    /**
     * Built once in onCreate and reused for both the banner and the interstitial load.
     */
    private var adRequest: AdRequest? = null
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Blocks a second overlapping interstitial load; set true just before loadAd and cleared in
     * both load callbacks.
     */
    private var mAdIsLoading: Boolean = false
    /**
     * Kept so onDestroy can detach the exact listener instance that was registered.
     */
    private var childEventListener: ChildEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_category_recyclerview)

        adRequest = AdRequest.Builder().build()

        //Get Intent Data
        intent.extras?.let {
            categoryName = it.getString("category_name")
            categoryTitle = it.getString("category_title")
        }

        // Must follow reading the extras, because the toolbar copies categoryTitle only once.
        setToolbarOptions()

        // Must run before the listener is attached: onChildAdded reads the adapter with !! and
        // would throw if it were not set yet.
        init()

        getCategoryNodeChildEventListener().also {
            childEventListener = it
            // The listener gets onChildAdded once for each existing child, then again for every
            // later addition.
            FirebaseDatabase.getInstance().reference.child(categoryName!!).addChildEventListener(it)
        }

        // Load Full Screen Ads....
        loadFullScreenAds()
    }

    private fun getCategoryNodeChildEventListener(): ChildEventListener {
        return object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                // Each child is mapped to ImagesModel and appended, so grid order follows delivery
                // order; a child that maps to null throws here.
                imagesModelArrayList.add(dataSnapshot.getValue(ImagesModel::class.java)!!)
                // Refreshes the whole grid instead of inserting one item; the progress bar is
                // hidden as soon as the first child arrives.
                findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                findViewById<UberProgressView>(R.id.progressBar).visibility = View.GONE
            }

            /**
             * Edits to existing children are not applied to the list; only the progress bar is
             * hidden.
             */
            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                findViewById<UberProgressView>(R.id.progressBar).visibility = View.GONE
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {

            }

            /**
             * On a read failure the error is only printed and the spinner hidden, so the grid
             * stays as it was.
             */
            override fun onCancelled(databaseError: DatabaseError) {
                databaseError.toException().printStackTrace()
                findViewById<UberProgressView>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Removed here, or the database keeps updating this destroyed screen.
        childEventListener?.let { FirebaseDatabase.getInstance().reference.child(categoryName!!).removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Adds a banner at runtime into the ad_view container and then configures the grid; it reads
     * adRequest with !!, so onCreate must build that first.
     */
    private fun init() {
        // Ads....
        val adContainer: RelativeLayout = findViewById(R.id.ad_view)
        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = getString(R.string.banner_home_footer)
        adContainer.addView(adView)
        adView.loadAd(adRequest!!)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        // Matches the two columns of the layout manager above, since the decoration computes
        // spacing per column.
        val spanCount = 2
        val spacing = resources.getDimensionPixelSize(R.dimen.grid_layout_margin)
        // With false, spacing goes only between cells, not along the outer edges.
        val includeEdge = false
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0))
        // This activity is the click callback, so taps route to onItemImageClick.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = CatGridAdapter(imagesModelArrayList, this)
    }

    private fun setToolbarOptions() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The action bar is non-null here only because setSupportActionBar was just called.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backarrow_white)
        supportActionBar!!.title = categoryTitle
        // The navigation icon simply finishes this screen.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    /**
     * Sends the entire current list plus the index, not just the tapped item; the list goes
     * through the Serializable putExtra overload, so its elements must serialize.
     */
    override fun onItemImageClick(imagesModel: ImagesModel, position: Int) {
        val intent = Intent(this, FullImageNewActivity::class.java)
        intent.putExtra("categorylist_name", imagesModelArrayList)
        intent.putExtra("position", position)
        startActivity(intent)
    }

    /** Full Screen Ads **/
    private fun loadFullScreenAds() {
        // The counter lives in a private preferences file named after the app, so it persists
        // across launches of this screen.
        val sharedPreferences: SharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        val fullImageAdsCounter: Int = sharedPreferences.getInt("fullimage_ads_counter", 0)

        // The counter cycles 0 to 3: a visit reading 0, 1 or 2 writes the value plus one, and a
        // visit reading 3 writes 0 and tries an ad. For example, stored 2 becomes 3 with no ad,
        // and the next visit reads 3, resets it and loads, so one visit in four attempts a load.
        if (fullImageAdsCounter == 3) {
            editor.putInt("fullimage_ads_counter", 0).apply()
            // Skips the load while one is pending or an ad is already held.
            if (!mAdIsLoading && mInterstitialAd == null) {
                mAdIsLoading = true
                loadAd()
            }
        } else {
            editor.putInt("fullimage_ads_counter", fullImageAdsCounter + 1).apply()
        }
    }

    /**
     * The load runs asynchronously; the callbacks fire later, and on success the ad is shown
     * straight away through showInterstitial.
     */
    private fun loadAd() {
        InterstitialAd.load(
            this, getString(R.string.interstitial_full_screen), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppUtils.logI(loadAdError.message)
                    // Clearing both fields lets the next qualifying visit try again.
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
                    // The ad is displayed the moment it loads, on top of the grid.
                    showInterstitial()
                }
            })
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
        }
    }

    /**
     * Shows the loaded ad, if any.
     */
    private fun showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            // The callback is set before show so that dismissal or a show failure clears the held
            // ad.
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AppUtils.logI("Ad was dismissed.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    AppUtils.logI("Ad failed to show.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    AppUtils.logI("Ad showed fullscreen content.")
                }
            }
            mInterstitialAd!!.show(this)
        }
    }
}
