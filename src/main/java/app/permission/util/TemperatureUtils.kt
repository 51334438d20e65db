package app.permission.util

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.zalvevio.vvvcd.PPOTA

/** The phone's temperature, as its battery reports it in the sticky battery broadcast. */
object TemperatureUtils {
    class Info(private val tenths: Int) {
        /** In degrees Celsius. */
        fun getTemperature(): Double = tenths / 10.0
    }

    fun getInfo(): Info {
        val battery: Intent? = PPOTA.CONTEXT.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return Info(battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0)
    }
}
