/*
 * Pairs a posted status-bar notification with an optional app name and icon, which the
 * one-argument constructor leaves null.
 */
package com.torteren.dataod.model

import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification
import java.io.Serializable

class NotifiModel(
    var appName: String?,
    var iconApp: Drawable?,
    var barNotification: StatusBarNotification
) : Serializable {
  constructor(barNotification: StatusBarNotification) : this(null, null, barNotification)
}
