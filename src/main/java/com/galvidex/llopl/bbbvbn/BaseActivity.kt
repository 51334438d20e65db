/*
 * Fixes each screen's start-up order: layout, initView, initData, a first onNetworkStateChanged,
 * and only then the registration of a receiver that calls onNetworkStateChanged on each
 * CONNECTIVITY_ACTION broadcast. onDestroy unregisters that receiver, so subclasses overriding
 * onCreate or onDestroy must call super to keep the two calls paired.
 */
package com.galvidex.llopl.bbbvbn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The screens' base: sets [getLayoutId], then runs [initView] and [initData]. [onNetworkStateChanged]
 * runs once the screen is set up and again on each connectivity change.
 */
abstract class BaseActivity : FragmentActivity() {
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onNetworkStateChanged()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun onNetworkStateChanged() {}

    open fun onAgreementDenied() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView so that findViewById in subclasses finds its views.
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
        onNetworkStateChanged()
        @Suppress("DEPRECATION")
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        super.onDestroy()
    }
}
