/*
 * Wraps a no-argument callback in a data class, held as a reassignable var.
 */
package com.evrelin.data.clean.model.dto

data class CommonAction(
    var action: () -> Unit
)
