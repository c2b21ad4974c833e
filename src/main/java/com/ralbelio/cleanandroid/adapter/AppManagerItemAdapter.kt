/*
 * Binds installed-app rows in a RecyclerView and reports taps to the listener as package names. A
 * tap on a row and a tap on its uninstall button are reported separately. The adapter keeps the
 * items list it is given, and updateData replaces its contents and then redraws every row.
 * screenType is read at bind time, so a change shows only on rows bound afterwards or after a
 * refresh. Glide loads each row's icon drawable into the row's image view.
 */
package com.ralbelio.cleanandroid.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralbelio.cleanandroid.R
import com.ralbelio.cleanandroid.model.AppManagerDto

class AppManagerItemAdapter(val items: ArrayList<AppManagerDto>, val onClickItemManagerListener: OnClickItemManagerListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnClickItemManagerListener {
        fun onClickItem(pkgName: String)
        fun onUninstallApp(pkgName: String)
    }

    // 0: installed apps screen, uninstall button is shown
    var screenType = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_manager, parent, false)
        return ViewHolderItem(view)
    }

    /**
     * The cast holds because onCreateViewHolder only creates ViewHolderItem.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderItem).bind(items[position])
    }

    /**
     * Clears before copying, so list must not be items itself, or the adapter ends up empty.
     */
    fun updateData(list: List<AppManagerDto>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AppManagerDto) {
            itemView.apply {
                itemView.findViewById<TextView>(com.torteren.dataod.R.id.itemApp_tvName)?.text = item.title
                itemView.findViewById<TextView>(com.torteren.dataod.R.id.itemApp_tvSize)?.text = item.size
                Glide.with(itemView.context).load(item.icon).into(findViewById<ImageView>(com.torteren.dataod.R.id.itemApp_imgIconApp)!!)
                // Both branches set visibility because a recycled row keeps whatever its last bind
                // left.
                if(screenType == 0) {
                    itemView.findViewById<TextView>(com.torteren.dataod.R.id.itemApp_btnUninstall)?.visibility = View.VISIBLE
                }else {
                    itemView.findViewById<TextView>(com.torteren.dataod.R.id.itemApp_btnUninstall)?.visibility = View.GONE
                }
                // Listeners are replaced on every bind, so a recycled row reports the package of
                // its current item.
                findViewById<TextView>(com.torteren.dataod.R.id.itemApp_btnUninstall)?.setOnClickListener {
                    onClickItemManagerListener.onUninstallApp(item.pkgName)
                }
                itemView.setOnClickListener {
                    onClickItemManagerListener.onClickItem(item.pkgName)
                }
            }

        }
    }
}
