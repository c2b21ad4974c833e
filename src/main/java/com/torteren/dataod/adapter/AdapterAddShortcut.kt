/*
 * Shows a list of ShortcutDto items as horizontal rows, each with an icon and a name, and passes a
 * tapped item to the optional action callback. onCreateViewHolder inflates a row, onBindViewHolder
 * fills it from the list entry at that position, and the item count follows the list's size.
 */
package com.torteren.dataod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torteren.dataod.R
import com.torteren.dataod.model.ShortcutDto

class AdapterAddShortcut(
    private val lstFunction: ArrayList<ShortcutDto>,
    val action: ((ShortcutDto) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_add_shortcut_horizontal,
                parent,
                false
            )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates MyViewHolder, so this check always passes here.
        if (holder is MyViewHolder) {
            holder.bindData(lstFunction[position])
        }

    }

    override fun getItemCount(): Int {
        return lstFunction.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: ShortcutDto?) {
            if (item != null) {
                itemView.findViewById<ImageView>(R.id.itemAddShortcut_im_icon)
                    ?.setImageResource(item.shortcutIconRes)
                itemView.findViewById<TextView>(R.id.itemAddShortcut_tv_title)?.text = item.shortcutName
                // The listener is set again on each bind, so a recycled row reports the item it
                // shows now. If action is null, taps do nothing.
                itemView.setOnClickListener {
                    action?.invoke(item)
                }
            }
        }

    }
}
