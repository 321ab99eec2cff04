package com.valtezo.hdwallpapers

import androidx.recyclerview.widget.RecyclerView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.io.File

/**
 * The app's start, with Robolectric as the device: `mvn -q test -Dtest=AppStart`. It serves the
 * sample images of stubs/ on the loopback port that stubs/database.json names, launches the
 * manifest's launcher activity, opens the home screen that the splash started and prints the
 * category names that it lists.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val (server, _) = Screens.serve(File("stubs/images"), 8089)
        try {
            val home = Screens.home()
            val list = home.findViewById<RecyclerView>(R.id.recyclerView)
            Screens.idleUntil { list.childCount > 0 }
            Screens.texts(list).forEach(::println)
        } finally {
            server.stop(0)
        }
    }
}
