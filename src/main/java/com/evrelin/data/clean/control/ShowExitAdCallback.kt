/*
 * Function object that runs the optional wrapped callback when invoked, if present.
 */
package com.evrelin.data.clean.control

class ShowExitAdCallback(
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        callback?.invoke()
    }
}
