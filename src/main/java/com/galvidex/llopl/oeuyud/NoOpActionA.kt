/*
 * Singleton function object whose invoke does nothing when called.
 */
package com.galvidex.llopl.oeuyud

object NoOpActionA : () -> Unit {
    override fun invoke() {}
}
