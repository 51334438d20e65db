package app.record.common

import android.app.Application
import android.content.Context

/**
 * The call log of the call screen: per number, the last call's type (1 incoming, 3 outgoing,
 * 2 connected) and how many seconds it has lasted.
 */
object CallRecorder {
    fun record(app: Application, type: Int, number: String?) = recordDuration(app, type, number, 0)

    fun recordDuration(app: Application, type: Int, number: String?, seconds: Int) {
        app.getSharedPreferences("call_records", Context.MODE_PRIVATE).edit()
            .putString(number.orEmpty(), "$type:$seconds").apply()
    }
}
