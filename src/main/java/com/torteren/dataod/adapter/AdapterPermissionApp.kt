/*
 * Shows a fixed list of Config.PERMISSION_DANGEROUS entries in a RecyclerView, one inflated
 * item_permission_app row per entry. The adapter keeps no state beyond the list it is given, and
 * each bind writes the entry's title and description into the row's two text views.
 */
package com.torteren.dataod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.utils.Config

class AdapterPermissionApp(private val lstData: List<Config.PERMISSION_DANGEROUS>)
    : RecyclerView.Adapter<AdapterPermissionApp.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_permission_app, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(lstData[position])
    }

    override fun getItemCount(): Int {
        return lstData.size
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * A null entry sets both texts to null, and the safe call skips a view that the row layout
         * lacks instead of throwing.
         */
        fun bindData(mPermissionDangerous: Config.PERMISSION_DANGEROUS?) {
            itemView.findViewById<TextView>(R.id.imPerApp_tv_title)?.text = mPermissionDangerous?.title
            itemView.findViewById<TextView>(R.id.imPerApp_tv_content)?.text = mPermissionDangerous?.description
        }
    }
}
