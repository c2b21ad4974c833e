/*
 * Shows a list of TaskInfo items, each with an icon, a title and usage times, as either full rows
 * or grid cells, and lets the user toggle each item's checked state. onCreateViewHolder picks the
 * layout from rcvType, and onBindViewHolder hands the item at that position to the matching
 * holder, whose bindData fills the views and wires the taps. A tap on an enabled item goes through
 * callClick, which flips isChecked on the TaskInfo object held in arrList, so the list itself
 * records the selection. callClick then reports the position to the ItemClickListener.
 */
package com.torteren.dataod.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torteren.dataod.R
import com.torteren.dataod.model.TaskInfo
import kotlinx.android.synthetic.main.item_app_select.view.*
import kotlinx.android.synthetic.main.item_app_select_grid.view.*

import java.util.ArrayList

class AdapterAppSelect(private val mContext: Context?,private val mTypeSelect:TYPE_SELECT,private val arrList: ArrayList<TaskInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken once from the context and used for every icon load; it is null when mContext is null.
     */
    private val packageManager = mContext?.packageManager
    private var mItemClickListener : ItemClickListener? = null
    /**
     * Read only in onCreateViewHolder, and viewType is ignored, so set this before the list
     * creates its rows; holders already created keep the layout they were inflated with.
     */
    var rcvType = RCVTaskInfoType.NORMAL
    /**
     * Fixed for the adapter's life by the constructor argument, and read on every bind to decide
     * which selection control is visible.
     */
    enum class TYPE_SELECT{
        CHECK_BOX,SWITCH,ONLY_VIEW
    }
    enum class RCVTaskInfoType{
        NORMAL,GRID
    }
    fun setmItemClickListener(mItemClickListener: ItemClickListener?){
        this.mItemClickListener = mItemClickListener
    }
    interface  ItemClickListener{
        fun OnClickItem(position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return when(rcvType){
            RCVTaskInfoType.NORMAL ->{
                val v = LayoutInflater.from(mContext).inflate(R.layout.item_app_select,parent,false)
                ViewHolderNormal(v)
            }
           else ->{
               val v = LayoutInflater.from(mContext).inflate(R.layout.item_app_select_grid,parent,false)
               ViewHolderGrid(v)
           }
        }
    }

    /**
     * Dispatches on the holder's class rather than on rcvType, so each holder binds with its own
     * view ids.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is ViewHolderNormal ->{
                holder.bindData(arrList[position])
            }
            is ViewHolderGrid ->{
                holder.bindData(arrList[position])
            }
        }
    }

    override fun getItemCount(): Int = arrList.size
    inner  class ViewHolderNormal(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(mTaskInfo: TaskInfo?){
            itemView.run {
                mTaskInfo?.let {
                    // CHECK_BOX and SWITCH each show one control and hide the other; ONLY_VIEW
                    // hides both, which leaves a row tap as the only way to toggle an enabled
                    // item.
                    when(mTypeSelect){
                        TYPE_SELECT.CHECK_BOX ->{
                            itemSelect_cb_select?.visibility = View.VISIBLE
                            itemSelect_sw_select?.visibility = View.GONE
                        }
                        TYPE_SELECT.SWITCH ->{
                            itemSelect_sw_select?.visibility = View.VISIBLE
                            itemSelect_cb_select?.visibility = View.GONE
                        }
                        TYPE_SELECT.ONLY_VIEW ->{
                            itemSelect_sw_select?.visibility = View.GONE
                            itemSelect_cb_select?.visibility = View.GONE
                        }
                    }
                    // An empty or null title clears the text, so a recycled row does not keep
                    // another app's name.
                    if (!TextUtils.isEmpty(it.title))
                        itemSelect_tv_appname?.text = it.title
                    else itemSelect_tv_appname?.text = ""
                    // The icon drawable comes from the item's appinfo through the package manager,
                    // and Glide puts it into the image view.
                    Glide.with(itemView).load(it.appinfo?.loadIcon(packageManager)).into(itemSelect_im_icon)
                    itemSelect_tv_timeUse?.text = it.lastTimeUsed
                    itemSelect_tv_totalTimeUse?.text = it.totalTime
                    // Both controls are set from the model even when hidden, so whichever one is
                    // visible matches isChecked.
                    itemSelect_cb_select?.isChecked = it.isChecked
                    itemSelect_sw_select?.isChecked = it.isChecked
                    // The checkbox honours isClickEnable as the switch does, putting itself back
                    // when the item is locked.
                    itemSelect_cb_select?.setOnClickListener {
                        // By the time this runs, the click has already flipped the checkbox; when
                        // the item is enabled, callClick flips the model to the same value, so
                        // both agree again.
                        if (mTaskInfo.isClickEnable) callClick(mTaskInfo) else { itemSelect_cb_select?.isChecked = mTaskInfo.isChecked }
                    }
                    itemSelect_sw_select?.setOnClickListener {
                        if (mTaskInfo.isClickEnable){
                            callClick(mTaskInfo)
                        }else{
                            // Item can't be toggled: put the switch back to the stored state
                            itemSelect_sw_select?.isChecked = mTaskInfo.isChecked
                        }
                    }
                    // A tap on the row toggles the item only when isClickEnable is true, as the
                    // switch does.
                    itemView.setOnClickListener {
                        if (mTaskInfo.isClickEnable) callClick(mTaskInfo)
                    }
                }
            }
        }

         /**
          * Flips the model first and then copies the new value into both controls, so a tap on the
          * row, the checkbox or the switch ends in the same state. For example, with isChecked
          * false, a tap leaves the model, the checkbox and the switch all true, and then reports
          * layoutPosition, say 3, to the listener.
          */
         fun callClick(mTaskInfo: TaskInfo){
             mTaskInfo.isChecked = !mTaskInfo.isChecked
             itemView.run {
                 itemSelect_cb_select?.isChecked = mTaskInfo.isChecked
                 itemSelect_sw_select?.isChecked = mTaskInfo.isChecked
             }
             // With no listener set, the toggle still happens and is stored in the item, but
             // nothing is notified.
             if (mItemClickListener!= null)
                 mItemClickListener?.OnClickItem(layoutPosition)
         }
    }

    inner  class ViewHolderGrid(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(mTaskInfo: TaskInfo?){
            itemView.run {
                mTaskInfo?.let {
                    // The grid cell has no switch, so both SWITCH and ONLY_VIEW hide the checkbox,
                    // which leaves the cell tap as the only control.
                    when(mTypeSelect){
                        TYPE_SELECT.CHECK_BOX ->{
                            itemSelectGrid_cb_select?.visibility = View.VISIBLE
                        }
                        TYPE_SELECT.SWITCH ->{
                            itemSelectGrid_cb_select?.visibility = View.GONE
                        }
                        TYPE_SELECT.ONLY_VIEW ->{
                            itemSelectGrid_cb_select?.visibility = View.GONE
                        }
                    }
                    // As in the normal row, an empty title clears whatever text the recycled view
                    // last showed.
                    if (!TextUtils.isEmpty(it.title))
                        itemSelectGrid_tv_appname?.text = it.title
                    else itemSelectGrid_tv_appname?.text = ""
                    // The grid cell shows the total time but not lastTimeUsed.
                    itemSelectGrid_tv_totalTimeUse?.text = it.totalTime
                    Glide.with(itemView).load(it.appinfo?.loadIcon(packageManager)).into(itemSelectGrid_im_icon)
                    itemSelectGrid_cb_select?.isChecked = it.isChecked
                    itemSelectGrid_cb_select?.setOnClickListener {
                        if (mTaskInfo.isClickEnable) callClick(mTaskInfo) else { itemSelectGrid_cb_select?.isChecked = mTaskInfo.isChecked }
                    }
                    itemView.setOnClickListener {
                        if (mTaskInfo.isClickEnable) callClick(mTaskInfo)
                    }
                }
            }
        }
        /**
         * Same toggle as the normal row, but only the checkbox exists to mirror; the taps above
         * check isClickEnable before calling it.
         */
        fun callClick(mTaskInfo: TaskInfo){
            mTaskInfo.isChecked = !mTaskInfo.isChecked
            itemView.run {
                itemSelectGrid_cb_select?.isChecked = mTaskInfo.isChecked
            }
            if (mItemClickListener!= null)
                mItemClickListener?.OnClickItem(layoutPosition)
        }
    }
}
