package app.task.base

object Tasks {
    /** What to do when a list comes back empty. */
    interface Task {
        fun onEmpty()
    }
}
