package base.event.common

object CallbackHost {
    /** Something to run when its host asks. */
    interface Callback {
        fun execute()
    }
}
