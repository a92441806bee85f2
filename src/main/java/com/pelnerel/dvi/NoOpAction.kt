/*
 * Singleton action that does nothing when invoked, for use wherever a () -> Unit is required.
 */
package com.pelnerel.dvi

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
