/*
 * Opens the app's screens in Robolectric as the app does, each from the intent the one before it
 * started, and polls the main looper while other threads work. AppFixture gives every test its own
 * temporary folder of PNGs, serves it on loopback, writes a database.json pointing at those images
 * and names that file in the system property that DatabaseReference reads; after the test it stops
 * the server, clears the property and tears Glide down.
 */
package com.valtezo.hdwallpapers

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sun.net.httpserver.HttpServer
import com.valtezo.hdwallpapers.activities.DrawerActivity

import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.awt.image.BufferedImage
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration

import javax.imageio.ImageIO

/** Opens the screens as the app does: each from the intent that the screen before it sent. */
object Screens {
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<T>
        // setup() runs create through resume and makes the activity visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /** The manifest's launcher activity. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** The home screen that the launcher starts after its 500 ms hand-off. */
    fun home(): DrawerActivity {
        val splash = launch()
        // Moves the paused looper's clock so the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return open(next(splash))
    }

    /**
     * Removes and returns the oldest intent the activity has started.
     */
    fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Each round advances the main looper 20 ms and sleeps 10 ms of real time so the
            // server and image loader threads can progress; after 10 s it throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** The texts of the TextViews below view, in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Serves the files of folder on loopback, recording the paths asked for. */
    fun serve(folder: File, port: Int = 0): Pair<HttpServer, MutableList<String>> {
        // Synchronized because the server's handler threads add paths while tests read them.
        val requested = java.util.Collections.synchronizedList(ArrayList<String>())
        // Port 0 picks a free port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            // The request path names a file directly under folder.
            val bytes = File(folder, exchange.requestURI.path).readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server to requested
    }
}

/** Each test's own database file and images, served on loopback. */
abstract class AppFixture {
    private lateinit var server: HttpServer
    lateinit var requested: MutableList<String>

    @Before
    fun serveImagesAndWriteDatabase() {
        val folder = Files.createTempDirectory("images").toFile()
        // Each image is size by size pixels and named by its size, so a bitmap's width tells which
        // file it came from.
        for (size in listOf(11, 12, 21, 31, 32, 33)) {
            ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", File(folder, "$size.png"))
        }
        Screens.serve(folder).let { (server, requested) -> this.server = server; this.requested = requested }
        val database = File(folder, "database.json")
        database.writeText("""{
            "category": {
              "c1": {"cat_id": "sea", "cat_name": "Sea", "cat_image": "${url(11)}"},
              "c2": {"cat_id": "sky", "cat_name": "Sky", "cat_image": "${url(12)}"}},
            "sea": {"i1": {"image_url": "${url(21)}"}},
            "sky": {"i1": {"image_url": "${url(31)}"}, "i2": {"image_url": "${url(32)}"}, "i3": {"image_url": "${url(33)}"}}}""")
        // DatabaseReference reads the file this property names on each addChildEventListener call.
        System.setProperty(DATABASE_FILE, database.path)
    }

    @After
    fun stopServerAndReset() {
        server.stop(0)
        System.clearProperty(DATABASE_FILE)
        // Clears Glide's process-wide instance before the next test.
        Glide.tearDown()
    }

    fun url(size: Int) = "http://127.0.0.1:${server.address.port}/$size.png"

    companion object {
        const val DATABASE_FILE = "firebase.database.file"
    }
}
