/*
 * Shows apps as icon-and-title items. Each icon is looked up in the package manager by package
 * name, and a placeholder add icon is used when the name is blank or the package cannot be found.
 * Taps pass the item's package name to the listener set through setmOnClickItemListener, and they
 * are ignored when no listener is set. The Context used for the lookup is captured in
 * onCreateViewHolder, so binding depends on a holder having been created first.
 */
package com.torteren.dataod.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torteren.dataod.R
import com.torteren.dataod.screen.listAppSelect.AppSelectDto

class AdapterAppIcon(private val lstApp: ArrayList<AppSelectDto>) :
    RecyclerView.Adapter<AdapterAppIcon.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder, then replaced by each parent's context.
     */
    private var mContext: Context? = null
    private var mOnClickItemListener: OnClickItemListener? = null
    fun setmOnClickItemListener(mOnClickItemListener: OnClickItemListener?) {
        this.mOnClickItemListener = mOnClickItemListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app_icon, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(lstApp[position])
    }

    override fun getItemCount(): Int {
        return lstApp.size
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(item: AppSelectDto?) {
            // This check also covers a null item, because item?.pkgName is then null. For example,
            // pkgName "" or "  " gets the placeholder.
            if (item?.pkgName.isNullOrBlank()) {
                itemView.findViewById<ImageView>(R.id.itemIcon_im_iconApp)
                    ?.setImageResource(R.drawable.ic_add_round)
            } else {
                try {
                    // If mContext is null, icon stays null and setImageDrawable(null) clears the
                    // image.
                    val icon: Drawable? = mContext?.packageManager?.getApplicationIcon(item?.pkgName ?: "")
                    itemView.findViewById<ImageView>(R.id.itemIcon_im_iconApp)?.setImageDrawable(icon)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    itemView.findViewById<ImageView>(R.id.itemIcon_im_iconApp)
                        ?.setImageResource(R.drawable.ic_add_round)
                }
            }
            itemView.findViewById<TextView>(R.id.itemIcon_tvAppName)?.text = item?.title
            itemView.setOnClickListener {
                // For a null item, the listener receives null.
                mOnClickItemListener?.clickItem(item?.pkgName)
            }
        }
    }

    interface OnClickItemListener {
        fun clickItem(pkgName: String?)
    }
}
