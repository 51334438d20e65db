/*
 * Sets up process-wide services when the app starts. onCreate stores the application context in
 * CONTEXT and initializes MMKV in every process. On Android P and later it gives each non-main
 * process its own WebView data directory. It then stops unless the name read from
 * /proc/self/cmdline matches mainProcessName; only that process starts Koin, the SDK initializer,
 * the lifecycle observer and the channel record, and it starts Umeng only if the agreement is
 * accepted. CacheProvider builds one LruCache per application object on first use.
 */
package com.zalvevio.vvvcd

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.common.cache.LruCache
import app.common.SpUtils
import app.di.module.ChannelUtil
import app.di.module.Tracker
import app.di.module.modules
import app.permission.AgreementStore
import app.sdk.core.SdkInitializer
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class PPOTA : Application(), LifecycleObserver,Application.ActivityLifecycleCallbacks {
    /**
     * onCreate compares this with the name read from /proc, and any process with a different name
     * returns before Koin and the SDKs start.
     */
    private val mainProcessName: String = "com.xy.callshow.make"
    /**
     * Stays null until CacheProvider.getCache first asks for it.
     */
    private var cache: LruCache? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so classes in secondary dex files can load during onCreate.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the process check, so CONTEXT is set in every process.
        CONTEXT = applicationContext
        MMKV.initialize(this)

        // 非主进程使用独立的 WebView 数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          var  processName = getProcessName(this);
            if (packageName != processName) {
                // A null process name makes !! throw here.
                WebView.setDataDirectorySuffix(processName!!);
            }
        }
        // 以下仅在主进程中初始化
        if (!TextUtils.equals(mainProcessName, getProcessName(this))) {
            return
        }

        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@PPOTA)
            modules(modules)
        }

        SdkInitializer.init(this)

        //app 生命周期监听
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        initDstChannel()
        // Without agreement, initUmeng never runs, so the activity callbacks stay unregistered and
        // Tracker receives nothing.
        if (AgreementStore.isAgreed()) {
            initUmeng()
        }


    }

    // 从 /proc/self/cmdline 读取当前进程名，去掉结尾的控制字符
    private fun getProcessName(context: Context): String? {
        try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            val processName = reader.use { it.readLine() }
            // cmdline ends in NUL bytes, which are below ' ' and are trimmed; an empty file makes
            // trim throw, which is caught and yields null.
            return processName.trim { it <= ' ' }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
        return null
    }


    fun initDstChannel() {
        SpUtils.put("dst_chl", ChannelUtil.getChannel(this))

    }

    fun initUmeng() {

        //预初始化
        UMConfigure.preInit(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtil.getChannel(this))

        //正式初始化
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtil.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            "")


        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // Each call registers again, so calling initUmeng twice reports each activity twice.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only destroyed and resumed activities reach Tracker; the other callbacks do nothing.
        Tracker.instance.trackActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }
    override fun onActivityResumed(activity: Activity) {
        Tracker.instance.trackActivity(activity)
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityPaused(activity: Activity) {

    }

    // 创建缓存
    private fun createCache(): LruCache =
        LruCache.LruCacheBuilder(this)
            .setMaxSize(1024L * 1024 * 1024).setMaxCount(100).build()

    // 静态对象处理
    companion object {
        // Reading CONTEXT before onCreate assigns it throws IllegalStateException.
        var CONTEXT: Context by Delegates.notNull()
    }

    object CacheProvider {
        // 获取缓存实例
        fun getCache(context: Context): LruCache {
            // Throws ClassCastException if the application context is not a PPOTA.
            val app = context.applicationContext as PPOTA
            // The first call builds a cache with a 1 GiB size cap and a 100-entry cap and stores
            // it; later calls return that same instance.
            return app.cache ?: app.createCache().also { app.cache = it }
        }
    }
}
