package app.permission

import app.common.Preferences

/**
 * Agreement defaults to false when nothing is stored under app_config.
 */
object AgreementStore {
    /** 저장된 동의 상태 */
    fun isAgreed(): Boolean =
        Preferences.of("app_config").getBoolean("agreement_status", false)

    fun setAgreed(agreed: Boolean) {
        Preferences.of("app_config").putBoolean("agreement_status", agreed)
    }
}
