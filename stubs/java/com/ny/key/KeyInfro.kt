// Stand-in for the maker's account SDK (a sign-in service, not rebuilt here): it hands the app
// keys made from the app and company names, a moment later on the main thread, as the SDK's
// callbacks arrive.
package com.ny.key

import android.os.Handler
import android.os.Looper
import java.util.UUID

abstract class AccountCallBack {
    abstract fun baiduInfro(baiduAk: String?, baiduSk: String?)
    abstract fun callshowInfro(keyCall: String?)
}

object KeyInfro {
    @JvmStatic
    fun getAcccount(app: String, debug: Boolean, company: String, callback: AccountCallBack) {
        fun key(kind: String) = UUID.nameUUIDFromBytes("$kind:$app:$company:$debug".toByteArray()).toString().replace("-", "")
        Handler(Looper.getMainLooper()).post {
            callback.baiduInfro(key("ak"), key("sk"))
            callback.callshowInfro(key("callshow"))
        }
    }
}
