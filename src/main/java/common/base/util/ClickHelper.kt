package common.base.util

/** The video page's actions: buttons and dialog choices. */
object ClickHelper {
    interface Callback {
        fun onAction()
    }
}
