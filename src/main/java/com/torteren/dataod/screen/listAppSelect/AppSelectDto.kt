/*
 * Parcelable pair of package name and label, written field by field so it can travel inside an
 * intent extra.
 */
package com.torteren.dataod.screen.listAppSelect

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

/**
 * One picked app (package and label); a blank pkgName is the "add" slot of AdapterAppIcon.
 */
data class AppSelectDto(
    var pkgName: String? = null,
    var title: String? = null
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(
      parcel: Parcel,
      flags: Int
  ) {
    parcel.writeString(pkgName)
    parcel.writeString(title)
  }

  companion object {
    @JvmField
    val CREATOR: Creator<AppSelectDto> =
        object : Creator<AppSelectDto> {
          // Reads back in the same order writeToParcel wrote, pkgName then title; changing either
          // order swaps the fields.
          override fun createFromParcel(parcel: Parcel): AppSelectDto {
            return AppSelectDto(parcel.readString(), parcel.readString())
          }

          override fun newArray(size: Int): Array<AppSelectDto?> {
            return arrayOfNulls(size)
          }
        }
  }
}
