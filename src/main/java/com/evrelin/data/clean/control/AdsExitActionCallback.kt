/*
 * Holds one shared callback whose invoke does nothing when called.
 */
package com.evrelin.data.clean.control

internal object AdsExitActionCallback : () -> Unit {
    override fun invoke() {}
}
