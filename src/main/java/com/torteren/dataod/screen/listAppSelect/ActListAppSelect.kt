/*
 * Shows the installed apps returned by GetListAppTask, each marked checked when its package is in
 * the stored set for the current list type. The type comes from KEY_TYPE_LIST and picks the
 * preference key, the title and the row control. TYPE_GAME uses check boxes and saves only when
 * the done button is pressed, returning the checked apps to the caller as LstPkgNameTaskInfo. The
 * other types use switches and save the set on every tap. Loading runs in mJob, which is cancelled
 * in onDestroy.
 */
package com.torteren.dataod.screen.listAppSelect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterAppSelect
import com.torteren.dataod.data.GetListAppTask
import com.torteren.dataod.model.LstPkgNameTaskInfo
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.utils.PreferenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The installed launcher apps with a check box (games for the game booster, saved and returned
 * as LstPkgNameTaskInfo by the done button) or a switch (boost ignore list, virus white list,
 * saved at each switch) in PreferenceUtils.
 */
class ActListAppSelect : ActBase() {
    private val mLstApp = ArrayList<TaskInfo>()
    private var mAdapter: AdapterAppSelect? = null
    private var mTypeList = TYPE_GAME
    private var mJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_app_select)
        // A missing extra means the game list.
        mTypeList = intent.getIntExtra(KEY_TYPE_LIST, TYPE_GAME)
        initView()
        initData()
    }

    override fun initHeaderView(): View? {
        return findViewById(R.id.appSelect_header)
    }

    /**
     * Any type other than TYPE_IGNORE or TYPE_WHITE_LIST, including unknown values, maps to the
     * game key.
     */
    private fun getKeyPref(): String = when (mTypeList) {
        TYPE_IGNORE -> PreferenceUtils.KEY_LIST_IGNORE
        TYPE_WHITE_LIST -> PreferenceUtils.KEY_LIST_WHITE_LIST_VIRUS
        else -> PreferenceUtils.KEY_LIST_GAME_BOOST
    }

    private fun initView() {
        findViewById<View>(R.id.appSelect_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.appSelect_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text = getStringRes(
            when (mTypeList) {
                TYPE_IGNORE -> R.string.boost_app_protected
                TYPE_WHITE_LIST -> R.string.boost_white_list_virus
                else -> R.string.game_booster
            }
        )
        // Only exactly TYPE_GAME gets check boxes and the done button; every other value uses
        // switches.
        val typeSelect = if (mTypeList == TYPE_GAME) AdapterAppSelect.TYPE_SELECT.CHECK_BOX else AdapterAppSelect.TYPE_SELECT.SWITCH
        mAdapter = AdapterAppSelect(this, typeSelect, mLstApp)
        mAdapter?.setmItemClickListener(object : AdapterAppSelect.ItemClickListener {
            override fun OnClickItem(position: Int) {
                if (mTypeList != TYPE_GAME) saveListPkg()
            }
        })
        findViewById<RecyclerView>(R.id.appSelect_rcv)?.adapter = mAdapter
        findViewById<Button>(R.id.appSelect_btnDone)?.visibility = if (mTypeList == TYPE_GAME) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.appSelect_btnDone)?.setOnClickListener {
            saveListPkg()
            // Copies the checked rows into a new ArrayList of AppSelectDto for the parcelable
            // result; the caller rebuilds its list from this.
            val lstSelect = ArrayList(mLstApp.filter { it.isChecked }.map { AppSelectDto(it.packageName, it.title) })
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_LST_APP, LstPkgNameTaskInfo(lstSelect)))
            finish()
        }
    }

    /**
     * Replaces the stored set for the current key with the packages of the checked rows, so
     * unchecked ones drop out of it.
     */
    private fun saveListPkg() {
        PreferenceUtils.setListPkg(getKeyPref(), mLstApp.filter { it.isChecked }.map { it.packageName }.toSet())
    }

    private fun initData() {
        mJob = GlobalScope.launch(Dispatchers.Main) {
            val lstApp = withContext(Dispatchers.IO) {
                // distinctBy keeps the first entry of each package, and this app's own package is
                // removed so it cannot be picked.
                GetListAppTask(this@ActListAppSelect).scanApp().distinctBy { it.packageName }.filter { it.packageName != packageName }
            }
            val lstSaved = PreferenceUtils.getListPkg(getKeyPref())
            // Checked state is set before the rows reach the adapter, so the first draw already
            // shows the saved choices.
            lstApp.forEach { it.isChecked = lstSaved.contains(it.packageName) }
            mLstApp.addAll(lstApp)
            mAdapter?.notifyDataSetChanged()
            findViewById<ProgressBar>(R.id.appSelect_progress)?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mJob?.cancel()
    }

    companion object {
        const val KEY_TYPE_LIST = "type list app select"
        const val KEY_LST_APP = "list app select"
        const val TYPE_GAME = 0
        const val TYPE_IGNORE = 1
        const val TYPE_WHITE_LIST = 2
    }
}
