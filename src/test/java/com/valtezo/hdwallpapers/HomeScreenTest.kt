/*
 * Drives the home screen as a user reaches it, from the launcher through the splash, against the
 * loopback images and database file that AppFixture sets up before each test. Events that
 * DatabaseReference posts, and the splash's delayed start, run only when the paused main looper is
 * idled, so the tests idle it by hand or poll with Screens.idleUntil.
 */
package com.valtezo.hdwallpapers

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.valtezo.hdwallpapers.activities.DrawerActivity
import com.valtezo.hdwallpapers.activities.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : AppFixture() {
    private val pkg = "com.valtezo.hdwallpapers"

    @Test
    fun launcherStartsHomeAfterItsHandOffAndFinishes() {
        val splash = Screens.launch()
        assertTrue(splash is SplashActivity)
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.baseApplication)
        // Before the looper clock moves, the splash has started nothing.
        assertNull(shadowOf(splash).nextStartedActivity)
        // Advancing the clock by 500 ms runs the splash's delayed start of the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(DrawerActivity::class.java.name, Screens.next(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun homeListsTheCategoriesWithTheirImages() {
        val home = Screens.home()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // The requested paths fill in on the server's threads, so this polls until both rows are
        // shown and both category images, 11 and 12 px, have been fetched.
        Screens.idleUntil { list.childCount == 2 && requested.containsAll(listOf("/11.png", "/12.png")) }
        // Sea precedes Sky because DatabaseReference sorts the non-integer keys c1 and c2 by name.
        assertEquals(listOf("Sea", "Sky"), Screens.texts(list))
        assertEquals(View.GONE, home.findViewById<View>(R.id.progressBar).visibility)

        // Recreated, as on rotation, before the categories arrive: only the new screen gets them.
        val rotated = Robolectric.buildActivity(DrawerActivity::class.java, home.intent).create().start().resume()
        // Only create, start and resume, with no idling, so the events posted at create are still
        // queued when recreate() replaces the screen.
        val old = rotated.get()
        rotated.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Expects 0 on the old screen and 2 on the new, as DatabaseReference.post drops events
        // whose listener was removed before they ran.
        assertEquals(listOf(0, 2), listOf(old, rotated.get()).map { it.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount })
    }

    @Test
    fun homeStaysEmptyOfflineAndHidesTheSpinnerOnAFailedRead() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // With no active network, AppUtils.isConnectedToInternet returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = Screens.home()
        assertEquals(0, offline.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.progressBar).visibility)

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // An unreadable path makes addChildEventListener post onCancelled instead of any children.
        System.setProperty(DATABASE_FILE, "/nonexistent/database.json")
        val failed = Screens.home()
        assertEquals(0, failed.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // The failed read is expected to hide the spinner while the list stays empty.
        assertEquals(View.GONE, failed.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun drawerHomeClosesTheDrawer() {
        val home = Screens.home()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(GravityCompat.START, false)
        home.findViewById<View>(R.id.tvHome).performClick()
        // computeScroll steps the drawer's settle animation, which no frames are drawn for here,
        // until the drawer is hidden.
        Screens.idleUntil { drawer.computeScroll(); !drawer.isDrawerVisible(GravityCompat.START) }
    }

    @Test
    fun drawerSharesTheAppAndAsksForFeedback() {
        val home = Screens.home()
        home.findViewById<View>(R.id.tvShareApp).performClick()
        val share = chosen(Screens.next(home))
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(home.getString(R.string.app_share) + "https://play.google.com/store/apps/details?id=$pkg",
            share.getStringExtra(Intent.EXTRA_TEXT))

        home.findViewById<View>(R.id.tvSuggestUs).performClick()
        val mail = chosen(Screens.next(home))
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(home.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun drawerRatesOnTheStoreAndFallsBackToTheWeb() {
        val home = Screens.home()
        home.findViewById<View>(R.id.tvRateUs).performClick()
        // Robolectric by default lets startActivity succeed with no handling activity, so the
        // market link is taken.
        assertEquals("market://details?id=$pkg", Screens.next(home).dataString)

        // Nothing handles market:// now; a browser handles the web page.
        val web = "http://play.google.com/store/apps/details?id=$pkg"
        // From here an intent that no activity resolves throws ActivityNotFoundException, and only
        // the web link is given a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(home.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        home.findViewById<View>(R.id.tvRateUs).performClick()
        assertEquals(web, Screens.next(home).dataString)
    }

    @Test
    fun drawerOpensTheOtherAppsOnTheStore() {
        val home = Screens.home()
        // Each pair is a drawer item and the string holding its app's package; next() removes the
        // intent it reads, so each pass sees its own click.
        for ((item, app) in listOf(R.id.tvWhatsappStatus to R.string.whatsappsstatus,
                R.id.tvLogo to R.string.logomaker, R.id.tvDaily to R.string.dailygirl)) {
            home.findViewById<View>(item).performClick()
            assertEquals("market://details?id=" + home.getString(app), Screens.next(home).dataString)
        }
    }

    private fun chosen(chooser: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }
}
