/*
 * Lists Config.FUNCTION entries as tappable cards in one of three layouts, chosen once by
 * typeDisplay at construction. onCreateViewHolder inflates the layout for that display type, and
 * onBindViewHolder routes the entry at each position to the matching holder. Each holder fills its
 * icon and text from the entry's resource ids and forwards taps to the ClickItemListener as the
 * tapped FUNCTION.
 */
package com.torteren.dataod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torteren.dataod.R
import com.torteren.dataod.utils.Config
import kotlinx.android.synthetic.main.item_function_horizontal.view.*
import kotlinx.android.synthetic.main.item_function_suggest.view.*
import kotlinx.android.synthetic.main.item_function_vertical.view.*

import java.util.ArrayList

/**
 * Every row of one adapter uses the same layout, because typeDisplay never changes and viewType is
 * ignored.
 */
class AdapterCleanFunction(private val lstFunction: ArrayList<Config.FUNCTION>, private val typeDisplay: Config.TYPE_DISPLAY_ADAPTER) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mClickItemListener: ClickItemListener? = null
    /**
     * The listener is read when a tap happens rather than when a row is bound, so one set after
     * the rows exist still receives taps.
     */
    fun setmClickItemListener(mClickItemListener: ClickItemListener?){
        this.mClickItemListener = mClickItemListener
    }
    interface  ClickItemListener{
        fun itemSelected(mFunction: Config.FUNCTION?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       val inflater = LayoutInflater.from(parent.context)
       // This when is used as an expression and has no else, so it must name every display type;
       // adding a value to Config.TYPE_DISPLAY_ADAPTER requires a branch here.
       return when(typeDisplay){
            Config.TYPE_DISPLAY_ADAPTER.HORIZOLTAL ->{
                val view = inflater.inflate(R.layout.item_function_horizontal,parent,false)
                ViewHolderHorizontal(view)
            }
            Config.TYPE_DISPLAY_ADAPTER.VERTICAL ->{
                val view = inflater.inflate(R.layout.item_function_vertical,parent,false)
                ViewHolderVertical(view)
            }
            Config.TYPE_DISPLAY_ADAPTER.SUGGEST ->{
                val view = inflater.inflate(R.layout.item_function_suggest,parent,false)
                ViewHolder(view)
            }
        }
    }

    /**
     * Inside this class, the name ViewHolder means the inner suggest holder, not
     * RecyclerView.ViewHolder, so that branch matches only suggest cards.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is ViewHolderHorizontal ->{
                holder.bindData(lstFunction[position])
            }
            is ViewHolderVertical ->{
                holder.bindData(lstFunction[position])
            }
            is ViewHolder -> {
                holder.bindData(lstFunction[position])
            }

        }
    }

    override fun getItemCount(): Int {
        return lstFunction.size
    }
    inner  class ViewHolderHorizontal(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(mFunction: Config.FUNCTION?){
            itemView.run {
                mFunction?.let {
                    funcHorizon_im_icon?.setImageResource(it.icon)
                    // title, description and action are string resource ids, resolved here through
                    // the view's context.
                    funcHorizon_tv_title?.text = context?.getString(it.title)
                }
            }
            // Set outside the null check, so a row bound to a null entry still responds to taps
            // and reports null.
            itemView.setOnClickListener {
                if (mClickItemListener!= null)
                    this@AdapterCleanFunction.mClickItemListener?.itemSelected(mFunction)
            }
        }

    }

    /**
     * The vertical card adds the description line that the horizontal card lacks.
     */
    inner  class ViewHolderVertical(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(mFunction: Config.FUNCTION?){
            itemView.run {
                mFunction?.let {
                    funcVer_im_icon?.setImageResource(it.icon)
                    funcVer_tv_title?.text = context?.getString(it.title)
                    funcVer_tv_description?.text = context?.getString(it.description)
                }
            }
            itemView.setOnClickListener {
                if (mClickItemListener!= null)
                    this@AdapterCleanFunction.mClickItemListener?.itemSelected(mFunction)
            }
        }

    }

    /**
     * The suggest card shows a title, a description and a coloured action label.
     */
    inner  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(mFunction: Config.FUNCTION?){
            itemView.run {
                mFunction?.let {
                    funcSuggest_im_icon?.setImageResource(it.icon)
                    funcSuggest_tv_title?.text = context?.getString(it.title)
                    funcSuggest_tv_description?.text = context?.getString(it.description)
                    // it.color is a colour resource id, resolved to a colour int through the
                    // context's resources; it tints only the action text.
                    context?.resources?.run {
                        funcSuggest_tv_action?.setTextColor(getColor(it.color))
                    }
                    funcSuggest_tv_action?.text = context?.getString(it.action)
                    // The icon is given its image and then hidden, so suggest cards show no icon.
                    funcSuggest_im_icon?.visibility = View.GONE
                }
            }
            itemView.setOnClickListener {
                if (mClickItemListener!= null)
                    this@AdapterCleanFunction.mClickItemListener?.itemSelected(mFunction)
            }
        }

    }
}
