/*
 * Runs the home screen: a vertical list of categories filled live from the "category" database
 * node, a navigation drawer with share, rate, feedback and store links, and a footer banner ad.
 * onCreate builds the views in init and then, only if a connection is present, attaches a child
 * listener that appends each category to the list the adapter already holds; onDestroy detaches
 * it. Tapping a category opens CategoryGridActivity with that category's id and name as extras,
 * which that screen uses as its database node and title.
 */
package com.valtezo.hdwallpapers.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.valtezo.hdwallpapers.R
import com.valtezo.hdwallpapers.adapters.HomeAdapter
import com.valtezo.hdwallpapers.beans.CategoryModel
import com.valtezo.hdwallpapers.utils.AppUtils

import `in`.ishankhanna.UberProgressView

import java.util.ArrayList

class DrawerActivity : AppCompatActivity(), HomeAdapter.OnImageClick, View.OnClickListener {
    /**
     * The HomeAdapter holds this same list instance; positions passed to onImageClick index into
     * it.
     */
    private val categoryArrayList: ArrayList<CategoryModel> = ArrayList()
    private var adRequest: AdRequest? = null
    /**
     * Stays null when there was no connection at start, so onDestroy then has nothing to remove.
     */
    private var childEventListener: ChildEventListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        adRequest = AdRequest.Builder().build()

        init()

        // Connectivity is checked only here; if offline at creation, the listener is never
        // attached for this screen's lifetime and the list stays empty.
        if (AppUtils.isConnectedToInternet(this)) {
            getCategoryNodeChildEventListener().also {
                childEventListener = it
                FirebaseDatabase.getInstance().reference.child("category").addChildEventListener(it)
            }
        }

    }

    private fun getCategoryNodeChildEventListener(): ChildEventListener {
        return object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                // Categories are appended in delivery order; the change, remove and move callbacks
                // below never touch the list.
                categoryArrayList.add(dataSnapshot.getValue(CategoryModel::class.java)!!)
                // The ?. call skips the refresh instead of throwing if no adapter is set.
                findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                // Hidden on the first child; if no child ever arrives and no error is reported,
                // the progress bar stays visible.
                findViewById<UberProgressView>(R.id.progressBar).visibility = View.GONE
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                findViewById<UberProgressView>(R.id.progressBar).visibility = View.GONE
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {

            }

            /**
             * A read failure is only printed, leaving the list as it was, and the spinner is
             * hidden.
             */
            override fun onCancelled(databaseError: DatabaseError) {
                databaseError.toException().printStackTrace()
                findViewById<UberProgressView>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Removed here, or the database keeps updating this destroyed screen.
        childEventListener?.let { FirebaseDatabase.getInstance().reference.child("category").removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Sets up the banner, list, drawer toggle and menu clicks; it reads adRequest with !!, so it
     * must run after adRequest is built.
     */
    private fun init() {
        // Ads....
        val adContainer: RelativeLayout = findViewById(R.id.ad_view)
        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = getString(R.string.banner_home_footer)
        adContainer.addView(adView)
        adView.loadAd(adRequest!!)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = HomeAdapter(categoryArrayList, this)

        // Links the drawer to the toolbar's navigation icon; the anonymous subclass overrides
        // nothing.
        val toggle = object : ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawerLayout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.drawer_open,
            R.string.drawer_close
        ) {}
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerListener(toggle)
        // Matches the icon to the drawer's current open or closed state.
        toggle.syncState()

        // Clicklisteners
        findViewById<AppCompatTextView>(R.id.tvHome).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSuggestUs).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvShareApp).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvRateUs).setOnClickListener(this)
        // These three targets are LinearLayouts rather than text views, but they share the same
        // id-based onClick dispatch.
        findViewById<LinearLayout>(R.id.tvWhatsappStatus).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tvLogo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tvDaily).setOnClickListener(this)
    }

    /**
     * position comes from the adapter; cat_id becomes the next screen's database node key and
     * cat_name its toolbar title.
     */
    override fun onImageClick(position: Int) {
        val intent = Intent(this, CategoryGridActivity::class.java)
        intent.putExtra("category_name", categoryArrayList[position].cat_id)
        intent.putExtra("category_title", categoryArrayList[position].cat_name)
        startActivity(intent)
    }

    /**
     * Dispatches on view id; every item closes the drawer first, and tvHome does only that.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvHome -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            }
            R.id.tvShareApp -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // The share text is the app_share string followed directly by the store page
                // address for this package, with no separator added here.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share) + "https://play.google.com/store/apps/details?id=" + packageName)
                startActivity(Intent.createChooser(shareIntent, "Share App..."))
            }
            R.id.tvRateUs -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                val uri = Uri.parse("market://details?id=$packageName")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // Opens the store in a separate task that is kept out of this app's back stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                // If nothing handles market URIs, it falls back to the web store page; an
                // ActivityNotFoundException from that second start is not caught here.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            R.id.tvSuggestUs -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                // ACTION_SENDTO with a mailto URI offers only email apps; the subject is the app
                // name and the body a prefilled prompt.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null))
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, "Feedback:\n\n")
                startActivity(Intent.createChooser(intent, "Send email..."))
            }
            R.id.tvWhatsappStatus -> {
                // The target package name comes from a string resource.
                openPlayStoreAppIntent(getString(R.string.whatsappsstatus))
            }
            R.id.tvLogo -> {
                openPlayStoreAppIntent(getString(R.string.logomaker))
            }
            R.id.tvDaily -> {
                openPlayStoreAppIntent(getString(R.string.dailygirl))
            }
        }
    }

    /**
     * Closes the drawer, then opens another app's store listing with the same market-then-web
     * fallback as Rate Us.
     */
    private fun openPlayStoreAppIntent(psPackageName: String) {
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        val uri = Uri.parse("market://details?id=" + psPackageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)


        // Here the task flags are added only on API 21 and above, while the Rate Us branch adds
        // them unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        }

        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + psPackageName)))
        }
    }
}
