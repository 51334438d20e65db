/*
 * Singleton function object; calling invoke does nothing and returns Unit.
 */
package com.galvidex.llopl.oeuyud

object NoOpActionC : () -> Unit {
    override fun invoke() {}
}
