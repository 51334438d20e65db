/*
 * Callback implementation whose execute does nothing, so running it has no effect.
 */
package com.galvidex.llopl.oeuyud

import base.event.common.CallbackHost

class EmptyCallback : CallbackHost.Callback {
    override fun execute() {}
}
