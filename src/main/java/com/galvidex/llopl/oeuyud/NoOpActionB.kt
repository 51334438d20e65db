/*
 * Singleton function object whose invoke performs no action at all.
 */
package com.galvidex.llopl.oeuyud

object NoOpActionB : () -> Unit {
    override fun invoke() {}
}
