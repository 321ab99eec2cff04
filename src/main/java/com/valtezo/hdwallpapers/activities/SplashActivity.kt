/*
 * Displays the splash layout for 500 ms, then starts DrawerActivity with a fade. It finishes
 * itself so Back does not return to the splash.
 */
package com.valtezo.hdwallpapers.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.valtezo.hdwallpapers.R

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_splashscreen)
        Handler(Looper.myLooper()!!).postDelayed({
            val intent = Intent(this@SplashActivity, DrawerActivity::class.java)
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }, 500)
    }
}
