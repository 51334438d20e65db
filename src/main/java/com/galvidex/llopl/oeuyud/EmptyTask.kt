package com.galvidex.llopl.oeuyud

import app.task.base.Tasks

/**
 * Task whose onEmpty does nothing, for places needing a Tasks.Task.
 */
class EmptyTask : Tasks.Task {
    override fun onEmpty() {
        // Nothing to do.
    }
}
