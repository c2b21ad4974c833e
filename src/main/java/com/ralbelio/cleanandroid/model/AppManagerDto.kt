/*
 * Row data for one installed app: package name, display title, size text and icon.
 */
package com.ralbelio.cleanandroid.model

import android.graphics.drawable.Drawable

data class AppManagerDto(var pkgName: String, var title: CharSequence, var size: String, var icon: Drawable)
