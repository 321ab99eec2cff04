package com.valtezo.hdwallpapers.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import com.google.android.material.snackbar.Snackbar

object AppUtils {
    private const val TAG = "AppUtils"

    /** True when the device has an active, connected network. */
    fun isConnectedToInternet(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun logI(message: String?) {
        Log.i(TAG, message.toString())
    }

    /** Shows the message at the bottom of the activity's content. */
    fun displaySnackBar(activity: Activity, message: String) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }
}
