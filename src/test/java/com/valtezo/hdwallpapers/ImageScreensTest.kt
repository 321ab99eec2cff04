/*
 * Follows the images from a tapped category to its grid, to a full-screen pager and on to the
 * wallpaper, reaching each screen from the intent the one before it sent. The helpers chain:
 * gridIntent taps the second home row, openGrid opens that grid and waits for its images, and
 * fullImageIntent taps the grid's second image. In the fixture's database Sky has three images,
 * 31, 32 and 33 px wide, so a wallpaper bitmap's width tells which page was set.
 */
package com.valtezo.hdwallpapers

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.facebook.drawee.view.SimpleDraweeView
import com.valtezo.hdwallpapers.activities.CategoryGridActivity
import com.valtezo.hdwallpapers.activities.FullImageNewActivity
import com.valtezo.hdwallpapers.beans.ImagesModel
import com.valtezo.hdwallpapers.utils.GridSpacingItemDecoration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ImageScreensTest : AppFixture() {

    /** The intent that tapping the second home row sends: the category "Sky". */
    private fun gridIntent(): Intent {
        val home = Screens.home()
        val rows = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 1 is Sky, since the category keys sort c1 before c2.
        Screens.idleUntil { rows.childCount == 2 }
        rows.getChildAt(1).performClick()
        return Screens.next(home)
    }

    private fun openGrid(intent: Intent = gridIntent()): CategoryGridActivity {
        val grid = Screens.open<CategoryGridActivity>(intent)
        // Three children: Sky's images i1 to i3.
        Screens.idleUntil { grid.findViewById<RecyclerView>(R.id.recyclerView).childCount == 3 }
        return grid
    }

    /** The intent that tapping the second grid image sends. */
    private fun fullImageIntent(): Intent {
        val grid = openGrid()
        grid.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        return Screens.next(grid)
    }

    @Test
    fun gridListsTheTappedCategorysImagesInTwoColumns() {
        val intent = gridIntent()
        assertEquals("sky", intent.getStringExtra("category_name"))
        assertEquals("Sky", intent.getStringExtra("category_title"))
        val grid = openGrid(intent)
        val images = grid.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, (images.layoutManager as GridLayoutManager).spanCount)
        assertEquals("Sky", grid.supportActionBar!!.title)
        assertEquals(View.GONE, grid.findViewById<View>(R.id.progressBar).visibility)
        Screens.idleUntil { requested.containsAll(listOf("/31.png", "/32.png", "/33.png")) }

        val toolbar = grid.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(grid.isFinishing)

        // Left before its images arrive, the screen gets none of them.
        val left = Robolectric.buildActivity(CategoryGridActivity::class.java, intent).create().start().resume()
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, left.get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun gridSpacingFollowsColumnsEdgesAndHeaders() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        list.layoutManager = GridLayoutManager(context, 3)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 7
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // Measuring and laying out attaches the seven children, so getChildAdapterPosition gives
        // each view its position.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 300)
        fun offsets(includeEdge: Boolean, child: Int): List<Int> {
            val rect = Rect()
            // With 3 columns, spacing 30 and one header, child n has position n - 1 and column (n
            // - 1) % 3.
            GridSpacingItemDecoration(3, 30, includeEdge, 1).getItemOffsets(rect, list.getChildAt(child), list, RecyclerView.State())
            return listOf(rect.left, rect.top, rect.right, rect.bottom)
        }
        // Child 0 is the header; children 1 to 3 are the first row (first, middle, last column).
        assertEquals(listOf(0, 0, 0, 0), offsets(true, 0))
        // Without edges, column 0 gets left 0 and right 30 - 30/3 = 20, column 1 gets 10 and 10,
        // column 2 gets 20 and 0; child 4 starts row two, so its top is 30.
        assertEquals(listOf(listOf(0, 0, 20, 0), listOf(10, 0, 10, 0), listOf(20, 0, 0, 0), listOf(0, 30, 20, 0)),
            (1..4).map { offsets(false, it) })
        // With edges, left is 30 - column × 10 and right (column + 1) × 10, giving 30/10, 20/20,
        // 10/30; the first row gets top 30, every cell bottom 30, and child 4 in row two top 0.
        assertEquals(listOf(listOf(30, 30, 10, 30), listOf(20, 30, 20, 30), listOf(10, 30, 30, 30), listOf(30, 0, 10, 30)),
            (1..4).map { offsets(true, it) })
    }

    @Test
    fun fullImageShowsTheTappedImageInAPager() {
        val intent = fullImageIntent()
        // The tapped image's index and the whole category list, in database key order, travel as
        // extras.
        assertEquals(1, intent.getIntExtra("position", -1))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val list = intent.getSerializableExtra("categorylist_name") as List<ImagesModel>
        assertEquals(listOf(url(31), url(32), url(33)), list.map { it.image_url })

        val full = Screens.open<FullImageNewActivity>(intent)
        val pager = full.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, pager.currentItem)
        // The pager starts at page 1 and by default keeps one page on either side, so all three
        // pages exist as children.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) as SimpleDraweeView }
        assertEquals(3, shown.size)
        for (page in 0..2) {
            // Each page is matched by its URL appearing in the drawee controller's string form.
            assertTrue(shown.any { it.controller.toString().contains(list[page].image_url!!) })
        }
        full.findViewById<ImageView>(R.id.imgBack).performClick()
        assertTrue(full.isFinishing)
    }

    @Test
    fun setWallpaperSetsHomeLockOrBothFromThePageShown() {
        val full = Screens.open<FullImageNewActivity>(fullImageIntent())
        val wallpapers = shadowOf(WallpaperManager.getInstance(full))
        val pager = full.findViewById<ViewPager>(R.id.viewPager)
        fun choose(page: Int, choice: Int) {
            pager.currentItem = page
            // Cleared so the wait below can't pass on the previous round's dialog.
            ShadowDialog.reset()
            full.findViewById<View>(R.id.fabSetWallpaper).performClick()
            // The spinner is expected to show while the page's image loads and to hide once the
            // choice dialog is up.
            assertEquals(View.VISIBLE, full.findViewById<View>(R.id.progressBar).visibility)
            Screens.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(View.GONE, full.findViewById<View>(R.id.progressBar).visibility)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // choice is the dialog's item index: 0 home screen, 1 lock screen, 2 both, as the
            // checks below show.
            dialog.listView.performItemClick(null, choice, choice.toLong())
            // Polls until the success message appears anywhere in the window's views.
            Screens.idleUntil { Screens.texts(full.window.decorView).contains("Wallpaper set successfully") }
        }
        // The width of the bitmap set for that flag, or null when none has been set.
        fun set(flag: Int) = wallpapers.getBitmap(flag)?.width

        choose(1, 0)
        assertEquals(32, set(WallpaperManager.FLAG_SYSTEM))
        assertNull(set(WallpaperManager.FLAG_LOCK))
        // Setting only the lock screen leaves the home wallpaper from the first round.
        choose(2, 1)
        assertEquals(32, set(WallpaperManager.FLAG_SYSTEM))
        assertEquals(33, set(WallpaperManager.FLAG_LOCK))
        choose(0, 2)
        assertEquals(31, set(WallpaperManager.FLAG_SYSTEM))
        assertEquals(31, set(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun everyFourthOpeningOfGridOrFullImageShowsAnInterstitial() {
        // gridIntent opens home but not the grid, so no grid opening is counted yet.
        val gridIntent = gridIntent()
        val fullIntent = fullImageIntent()  // opens the grid once
        // Ad messages logged under AppUtils's tag; InterstitialAd.load answers on a main-thread
        // post, and show reports shown, then dismissed, at once.
        fun adLog() = ShadowLog.getLogsForTag("AppUtils").map { it.msg }.filter { it.startsWith("Ad ") }
        Screens.open<FullImageNewActivity>(fullIntent)
        Screens.open<CategoryGridActivity>(gridIntent)
        // Openings one to three, grid and full image counted together, log nothing.
        assertEquals(emptyList<String>(), adLog())
        Screens.open<FullImageNewActivity>(fullIntent)
        val shown = listOf("Ad was loaded.", "Ad showed fullscreen content.", "Ad was dismissed.")
        // The fourth opening loads and shows an interstitial.
        assertEquals(shown, adLog())
        repeat(3) { Screens.open<CategoryGridActivity>(gridIntent) }
        assertEquals(shown, adLog())
        Screens.open<CategoryGridActivity>(gridIntent)
        // Openings five to seven log nothing; the eighth shows the second.
        assertEquals(shown + shown, adLog())
    }
}
