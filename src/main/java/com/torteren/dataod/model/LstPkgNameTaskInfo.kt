/*
 * Carries a list of AppSelectDto through a Parcel as a count followed by each item in list order;
 * CREATOR reads the count, then rebuilds that many items through AppSelectDto.CREATOR, so writer
 * and reader must keep the same layout.
 */
package com.torteren.dataod.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.torteren.dataod.screen.listAppSelect.AppSelectDto

class LstPkgNameTaskInfo(
    var lst: ArrayList<AppSelectDto>
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(
      parcel: Parcel,
      i: Int
  ) {
    // The count goes first because createFromParcel sizes the list and loops on it; an empty list
    // writes only 0.
    parcel.writeInt(lst.size)
    lst.forEach {
      it.writeToParcel(parcel,i)
    }
  }

  companion object {

    @JvmField
    val CREATOR: Creator<LstPkgNameTaskInfo> =
        object : Creator<LstPkgNameTaskInfo> {
          override fun createFromParcel(parcel: Parcel): LstPkgNameTaskInfo {
            val listSize = parcel.readInt()
            val temp = ArrayList<AppSelectDto>(listSize)
            for (i in 0 until listSize) {
              temp.add(AppSelectDto.CREATOR.createFromParcel(parcel))
            }
            return LstPkgNameTaskInfo(temp)
          }

          override fun newArray(size: Int): Array<LstPkgNameTaskInfo?> {
            return arrayOfNulls(size)
          }
        }
  }

}
