package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.payu.ui.model.utils.ViewUtils

/**
 * Notices when the network comes back after the user was told it is gone: the no-internet
 * snackbar is dismissed and the receiver removed.
 */
object NetworkManager {

    private var receiver: BroadcastReceiver? = null

    @Suppress("DEPRECATION")
    fun registerReceiver(context: Context) {
        // Only one receiver at a time; a call while one is registered does nothing.
        if (receiver != null) return
        // The application context keeps the receiver from holding an activity. Unregistering must
        // use this same context.
        val appContext = context.applicationContext ?: context
        val networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()
                    appContext.unregisterReceiver(this)
                    // Cleared so a later call can register again. While still offline, the
                    // receiver stays registered.
                    receiver = null
                }
            }
        }
        receiver = networkReceiver
        appContext.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
