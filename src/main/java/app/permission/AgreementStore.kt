/*
 * Persists whether the user agreed, under agreement_status in the app_config store, defaulting to
 * false.
 */
package app.permission

import app.common.SpUtils

object AgreementStore {
    /** 저장된 동의 상태 */
    fun isAgreed(): Boolean =
        SpUtils.of("app_config").getBoolean("agreement_status", false)

    fun setAgreed(agreed: Boolean) {
        SpUtils.of("app_config").put("agreement_status", agreed)
    }
}
