/*
 * Holds a shortcut's label, icon resource id and action type, and moves them through a Parcel.
 * writeToParcel writes name, icon id, then the enum's name as a string; createFromParcel reads
 * them back in that order and turns the name into an ActivityType with valueOf.
 */
package com.torteren.dataod.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class ShortcutDto(
    var shortcutName: String = "",
    var shortcutIconRes: Int = 0,
    var activityType: ActivityType = ActivityType.GAME_BOOST
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(
      parcel: Parcel,
      i: Int
  ) {
    parcel.writeString(shortcutName)
    parcel.writeInt(shortcutIconRes)
    parcel.writeString(activityType.name)
  }

  companion object {
    @JvmField
    val CREATOR: Creator<ShortcutDto> =
        object : Creator<ShortcutDto> {
          override fun createFromParcel(parcel: Parcel): ShortcutDto {
            // Reads must follow the write order exactly; valueOf throws if the stored name is not
            // an ActivityType constant.
            return ShortcutDto(
                parcel.readString()!!,
                parcel.readInt(),
                ActivityType.valueOf(parcel.readString()!!)
            )
          }

          override fun newArray(size: Int): Array<ShortcutDto?> {
            return arrayOfNulls(size)
          }
        }

  }
}
