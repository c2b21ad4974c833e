/*
 * Shows a list of apps, each row with an icon, a name and a lock switch, from a list the adapter
 * keeps itself. setLockInfos replaces that list. Binding a row fills its views and attaches a
 * switch listener. The listener writes the new state into the item, passes the package name to the
 * lock manager, and redraws the row.
 */
package com.torteren.dataod.lock.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torteren.dataod.R
import com.torteren.dataod.lock.db.InfoManagerCommLock
import com.torteren.dataod.lock.model.LockInfoComm
import kotlinx.android.synthetic.main.item_lock_main_list.view.*

class HomeAdapter(context: Context) : RecyclerView.Adapter<HomeAdapter.MainViewHolder>() {

    private val mLockInfos = arrayListOf<LockInfoComm>()
    private var mLockInfoManager: InfoManagerCommLock? = InfoManagerCommLock(context)

    // Clears and refills the list, then redraws everything, because no per-item changes are worked
    // out.
    fun setLockInfos(lockInfos: List<LockInfoComm>) {
        mLockInfos.clear()
        mLockInfos.addAll(lockInfos)
        notifyDataSetChanged()
    }

    inner class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: LockInfoComm) {
            with(itemView) {
                // thumbnail(0.7f) first loads a copy at 70% size. The logo placeholder shows until
                // the image arrives.
                Glide.with(itemView)
                    .load(item.appIcon)
                    .thumbnail(0.7f)
                    .placeholder(R.drawable.logo)
                    .into(app_icon)
                app_name?.text = item.appName
                switch_compat?.isChecked = item.isLocked
            }
        }

        fun changeItemLockStatus(info: LockInfoComm, position: Int) {
            // Setting a new listener on each bind replaces the old one, so a recycled row acts
            // only on its current item.
            itemView.switch_compat.setOnClickListener {
                // A click listener runs after the switch has toggled, so isChecked already holds
                // the new state.
                if (itemView.switch_compat?.isChecked == true) {
                    info.isLocked = true
                    // If packageName is null, only the in-memory flag changes and the manager is
                    // not called.
                    info.packageName?.let {
                        mLockInfoManager?.lockCommApplication(it)
                    }
                } else {
                    info.isLocked = false
                    info.packageName?.let {
                        mLockInfoManager?.unlockCommApplication(it)
                    }
                }
                // Uses the position captured at bind time; rebinding then reads isLocked back into
                // the switch.
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MainViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_lock_main_list, parent,
                false
            )
        )

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val lockInfo = mLockInfos[position]
        holder.bindData(lockInfo)
        holder.changeItemLockStatus(lockInfo, position)
    }

    override fun getItemCount() = mLockInfos.size
}
