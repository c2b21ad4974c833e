/*
 * RecyclerView adapter that reads the activity's list directly, so changes to that list show after
 * the activity calls notifyDataSetChanged.
 */
package com.torteren.dataod.screen.notificationManager

import android.app.Notification
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.model.NotifiModel

/**
 * One row per notification: the app's icon and name, and the notification's title and text.
 */
class AdapterNotification(private val listData: List<NotifiModel>) :
    RecyclerView.Adapter<AdapterNotification.ViewHolder>() {

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imIcon = view.findViewById<ImageView>(R.id.itemNoti_im_icon)
        val tvAppName = view.findViewById<TextView>(R.id.itemNoti_tv_appName)
        val tvContent = view.findViewById<TextView>(R.id.itemNoti_tv_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listData[position]
        val extras = item.barNotification.notification.extras
        holder.imIcon?.setImageDrawable(item.iconApp)
        holder.tvAppName?.text = item.appName
        // Title and text are joined with " - ", skipping missing parts: title "A" and text "B"
        // give "A - B", a title alone gives "A", and neither gives an empty string.
        holder.tvContent?.text = listOfNotNull(
            extras?.getCharSequence(Notification.EXTRA_TITLE),
            extras?.getCharSequence(Notification.EXTRA_TEXT)
        ).joinToString(" - ")
    }

    override fun getItemCount(): Int = listData.size
}
