/*
 * Scans storage for junk in four passes (old APK files, app caches, downloads and large files),
 * shows what it finds as expandable, checkable groups, and clears the checked entries. initData
 * starts a coroutine on the main thread that runs each scan on the IO dispatcher in turn. Each
 * pass posts the groups it finds to mGroupItems, the list the AdapterCleaner shows, and
 * updateAdapter then reveals that list. Checkbox callbacks from the adapter update the check flags
 * and recount mTotalJunk, which clickClean and cleanUp then use for the clean animation and the
 * result screen. Until the scan finishes, a back press asks for confirmation first.
 */
package com.torteren.dataod.screen.junkfile

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterCleaner
import com.torteren.dataod.listener.animation.AnimListener
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.model.GroupItem
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.service.NotificationUtil
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Toolbox
import com.evrelin.data.clean.control.ConfigAllAds
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import kotlinx.android.synthetic.main.activity_junkfile.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActJunkFile : ActBase() {
	private var mAdapterCleaner: AdapterCleaner? = null
	/**
	 * Byte total of the checked child items. updateSizeTotal recounts it from scratch, and cleanUp
	 * lowers it for caches it fails to clear before the result screen shows it.
	 */
	private var mTotalJunk: Long = 0
	/**
	 * Backing list for mAdapterCleaner. Scan passes add to it only through runOnUiThread, so it is
	 * changed on the main thread.
	 */
	private val mGroupItems = ArrayList<GroupItem>()
	private var mJunkFileJob: Job? = null
	/**
	 * Running byte total shown while scanning. Each scan pass adds to it, and it does not follow
	 * the check boxes.
	 */
	private var mTotalJunkTemp: Long = 0
	/**
	 * Set by updateAdapter once the scan has finished; until then onBackPressed asks for
	 * confirmation first.
	 */
	private var flagExit = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_junkfile)
		initView()
		initData()
	}

	override fun onBackPressed() {
		// Falls back to finish if the default back handling throws.
		val actionBack = {
			try {
				super.onBackPressed()
			} catch (e: Exception) {
				finish()
			}
		}
		if (flagExit) actionBack()
		else showConfirmBack { actionBack() }
	}

	private fun initView() {
		junkFile_layout_padding?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
		junkFile_layout_padding?.findViewById<TextView>(R.id.tv_toolbar)?.text = getStringRes(Config.FUNCTION.JUNK_FILES.title)
		junkFile_btnCleanUp?.setOnClickListener {
			clickClean()
		}
		// The lambda passed here hides the banner view when the ad loader invokes it.
		ConfigAllAds.getInstance().loadNativeBannerAds(this, junkFile_nativeBanner, "ac_junk_file") {
			junkFile_nativeBanner?.visibility = View.GONE
		}
		ConfigAllAds.getInstance().loadFullAds(this, "ac_junk_file")
		// Set when opened through startActivityWithData with fromUnInstall true: cancels the
		// notification with that id and frees storage for the package name passed in the extra.
		if (intent.getBooleanExtra("DATA_OPEN_UN_INSTALL", false)) {
			NotificationUtil.getInstance()?.cancelNotificationClean(10009)
			cleanCacheUninstall(intent.getStringExtra("package recerver data"))
		}
	}

	/**
	 * Any reflection failure is only printed, so the screen carries on as usual.
	 */
	fun cleanCacheUninstall(pkgName: String?) {
		val pm = packageManager
		try {
			// freeStorage is a hidden PackageManager API, so it is reached by reflection
			val freeStorage = pm.javaClass.getMethod("freeStorage", String::class.java, java.lang.Long.TYPE, IntentSender::class.java)
			freeStorage.invoke(pm, pkgName, 8589934592L, null)
		} catch (e: NoSuchMethodException) {
			e.printStackTrace()
		} catch (e: IllegalAccessException) {
			e.printStackTrace()
		} catch (e: InvocationTargetException) {
			e.printStackTrace()
		}
	}

	override fun initHeaderView(): View {
		return junkFile_layout_padding
	}

	private fun initData() {
		mAdapterCleaner = AdapterCleaner(mGroupItems, object : AdapterCleaner.OnGroupClickListener {
			override fun onGroupClick(groupPosition: Int) {
				// Tapping a group header toggles it between expanded and collapsed; any exception
				// from the animated toggle is swallowed.
				try {
					if (junkFile_recyclerView?.isGroupExpanded(groupPosition) == true) {
						junkFile_recyclerView?.collapseGroupWithAnimation(groupPosition)
					} else {
						junkFile_recyclerView?.expandGroupWithAnimation(groupPosition)
					}
				} catch (ignored: Exception) {
				}
			}

			override fun onSelectItemHeader(position: Int, isCheck: Boolean) {
				changeCleanFileHeader(position, isCheck)
			}

			override fun onSelectItem(groupPosition: Int, childPosition: Int, isCheck: Boolean) {
				changeCleanFileItem(groupPosition, childPosition, isCheck)
			}
		})
		junkFile_recyclerView?.setAdapter(mAdapterCleaner)
		// On a fresh screen the list is empty, so the scan runs; otherwise the adapter is only
		// refreshed.
		if (mGroupItems.size == 0) {
			Toolbox.setTextFromSize(0, junkFile_tvTotalCache, junkFile_tvType)
			junkFile_viewLoading?.visibility = View.VISIBLE
			startImageLoading()
			// The passes run one after another, because each suspend function switches to
			// Dispatchers.IO and returns here before the next one starts. The job is kept so
			// onDestroy can cancel it.
			mJunkFileJob = GlobalScope.launch(Dispatchers.Main) {
				val start = System.currentTimeMillis()
				getOldApk()
				scanCacheFile()
				scanDownloadFile()
				scanLargeFile()
				val elapsed = System.currentTimeMillis() - start
				// keep the loading screen up for at least two seconds
				if (elapsed < 2000) {
					// For example, if the scans took 500 ms, updateAdapter is posted with a 1500
					// ms delay; if they took 2500 ms, it runs at once.
					Handler(Looper.getMainLooper()).postDelayed(
							{ updateAdapter() },
							2000 - elapsed)
				} else {
					updateAdapter()
				}
			}
		} else {
			mAdapterCleaner?.notifyDataSetChanged()
		}
	}

	/**
	 * Checks or unchecks a whole group and all its children. The amount added to or taken from
	 * mTotalJunk here is replaced when updateSizeTotal recounts the checked children.
	 */
	private fun changeCleanFileHeader(position: Int, isCheck: Boolean) {
		val total = mGroupItems[position].getTotal().toLong()
		if (isCheck) {
			mTotalJunk += total
		} else {
			mTotalJunk -= total
		}
		mGroupItems[position].setCheck(isCheck)
		for (childItem in mGroupItems[position].items) {
			childItem.setCheck(isCheck)
		}
		mAdapterCleaner?.notifyDataSetChanged()
		updateSizeTotal()
	}

	/**
	 * After one child changes, the group stays checked only if every child is checked. The loop
	 * stops at the first unchecked child with check false. With children checked, checked and
	 * unchecked, the group becomes unchecked, and a group with no children is unchecked too.
	 */
	private fun changeCleanFileItem(groupPosition: Int, childPosition: Int, isCheck: Boolean) {
		val size: Long = mGroupItems[groupPosition].items[childPosition].cacheSize
		if (isCheck) {
			mTotalJunk += size
		} else {
			mTotalJunk -= size
		}
		mGroupItems[groupPosition].items[childPosition].setCheck(isCheck)
		var check = false
		for (childItem in mGroupItems[groupPosition].items) {
			check = childItem.isCheck
			if (!check) {
				break
			}
		}
		mGroupItems[groupPosition].setCheck(check)
		mAdapterCleaner?.notifyDataSetChanged()
		updateSizeTotal()
	}

	/**
	 * Recounts mTotalJunk as the sum of cacheSize over the checked children of all groups and
	 * writes it to the total text views. Example: checked children of 300 and 200 bytes plus an
	 * unchecked one of 1000 bytes give 500.
	 */
	private fun updateSizeTotal() {
		mTotalJunk = 0
		for (groupItem in mGroupItems) {
			for (childItem in groupItem.items) {
				if (childItem.isCheck) {
					mTotalJunk += childItem.cacheSize
				}
			}
		}
		Toolbox.setTextFromSize(mTotalJunk, junkFile_tvTotalCache, junkFile_tvType)
	}

	/**
	 * Starts one spinner for each of the four scan passes; each pass stops its own spinner when it
	 * ends.
	 */
	private fun startImageLoading() {
		junkFile_rotateloadingApks?.start()
		junkFile_rotateloadingCache?.start()
		junkFile_rotateloadingDownload?.start()
		junkFile_rotateloadingLargeFiles?.start()
	}

	/**
	 * Runs the old APK scan on the IO thread. The listener shows each scanned name in
	 * junkFile_tv_pkg_name and stops the APK spinner on completion. A group with no items is not
	 * added.
	 */
	private suspend fun getOldApk() {
		withContext(Dispatchers.IO) {
			val actionListener: ScanOldApkFile.OnActionListener = object : ScanOldApkFile.OnActionListener {
				override fun onScanUpdate(app: String) {
					runOnUiThread {
						if (!TextUtils.isEmpty(app)) {
							junkFile_tv_pkg_name?.text = app
						}
					}
				}

				override fun onScanComplete() {
					runOnUiThread { junkFile_rotateloadingApks?.stop() }
				}
			}
			val scanOldApkFile = ScanOldApkFile(applicationContext, actionListener)
			val groupItem = scanOldApkFile.scanOldApk()
			if (groupItem != null && groupItem.items.isNotEmpty()) {
				runOnUiThread { mGroupItems.add(groupItem) }
			}
			// This addition runs on the IO thread; only the text update is posted to the UI
			// thread.
			mTotalJunkTemp += scanOldApkFile.mTotalJunkTemp
			runOnUiThread { Toolbox.setTextFromSize(mTotalJunkTemp, junkFile_tvTotalCache, junkFile_tvType) }
		}
	}

	/**
	 * Download scan. Unlike the APK pass, it adds any non-null group even if it has no items, and
	 * it stops its spinner here rather than in a listener callback.
	 */
	private suspend fun scanDownloadFile() {
		withContext(Dispatchers.IO) {
			val scanDownloadFiles = ScanDownloadFiles(applicationContext, object : ScanDownloadFiles.OnScanDownloadFilesListener {
				override fun onScanUpdate(app: String?) {
					runOnUiThread {
						if (!TextUtils.isEmpty(app)) {
							junkFile_tv_pkg_name?.text = app
						}
					}
				}
			})
			val groupItem = scanDownloadFiles.scanFile()
			mTotalJunkTemp += scanDownloadFiles.mTotalSize
			runOnUiThread {
				junkFile_rotateloadingDownload?.stop()
				Toolbox.setTextFromSize(mTotalJunkTemp, junkFile_tvTotalCache, junkFile_tvType)
				if (groupItem != null) mGroupItems.add(groupItem)
			}
		}
	}

	/**
	 * Ends the loading phase by recounting the checked total. With groups, it shows the list and
	 * the clean button. With no groups, it shows the no-junk text and a toast, opens the result
	 * screen and finishes.
	 */
	private fun updateAdapter() {
		// This runs after a delay posted to a Handler, so it returns early if the screen is
		// already destroyed.
		if (isDestroyed) return
		updateSizeTotal()
		if (mGroupItems.size != 0) {
			YoYo.with(Techniques.FadeInUp).duration(1000).playOn(junkFile_recyclerView)
			junkFile_tvNoJunk?.visibility = View.GONE
			junkFile_btnCleanUp?.visibility = View.VISIBLE
			mAdapterCleaner?.notifyDataSetChanged()
		} else {
			junkFile_recyclerView?.visibility = View.GONE
			junkFile_btnCleanUp?.visibility = View.GONE
			junkFile_tvNoJunk?.visibility = View.VISIBLE
			Toast.makeText(this, getStringRes(R.string.no_junk), Toast.LENGTH_LONG).show()
			openScreenResult(Config.FUNCTION.JUNK_FILES)
			finish()
		}
		junkFile_viewLoading?.visibility = View.GONE
		junkFile_av_progress?.pauseAnimation()
		junkFile_av_progress?.visibility = View.INVISIBLE
		YoYo.with(Techniques.FadeIn).duration(1000).playOn(junkFile_tvTotalCache)
		YoYo.with(Techniques.FadeIn).duration(1000).playOn(junkFile_tvType)
		YoYo.with(Techniques.FadeOut).duration(1000).playOn(junkFile_tv_pkg_name)
		flagExit = true
	}

	/**
	 * Cache scan: wraps the returned children in a checked group of type 1. A non-empty result
	 * alone makes a group and adds to mTotalJunkTemp.
	 */
	private suspend fun scanCacheFile() {
		withContext(Dispatchers.IO) {
			val actionListener: ScanCache.OnActionListener = object : ScanCache.OnActionListener {
				override fun onScanUpdate(app: String?) {
					runOnUiThread {
						if (!TextUtils.isEmpty(app)) {
							junkFile_tv_pkg_name?.text = app
						}
					}
				}
			}
			val scanCache = ScanCache(applicationContext, actionListener)
			val cacheItems = scanCache.scanAllCache()
			if (cacheItems != null && cacheItems.size > 0) {
				val groupItem = GroupItem()
				groupItem.setTitle(getStringRes(R.string.system_cache))
				groupItem.setTotal(scanCache.mTotalSize)
				groupItem.setCheck(true)
				groupItem.type = 1
				groupItem.items = cacheItems
				mTotalJunkTemp += scanCache.mTotalSize
				runOnUiThread { mGroupItems.add(groupItem) }
			}
			runOnUiThread {
				junkFile_rotateloadingCache?.stop()
				Toolbox.setTextFromSize(mTotalJunkTemp, junkFile_tvTotalCache, junkFile_tvType)
			}
		}
	}

	/**
	 * Large file scan. Besides the running total, it adds the scanner's mTotalJunk, which
	 * updateAdapter replaces when it recounts the checked total.
	 */
	private suspend fun scanLargeFile() {
		withContext(Dispatchers.IO) {
			val scanLargeFiles = ScanLargeFiles(applicationContext, object : ScanLargeFiles.OnScanLargeFilesListener {
				override fun onScanUpdate(app: String) {
					runOnUiThread {
						if (!TextUtils.isEmpty(app)) {
							junkFile_tv_pkg_name?.text = app
						}
					}
				}
			})
			val groupItem = scanLargeFiles.scanFile()
			mTotalJunkTemp += scanLargeFiles.mTotalJunkTemp.toLong()
			mTotalJunk += scanLargeFiles.mTotalJunk.toLong()
			runOnUiThread {
				junkFile_rotateloadingLargeFiles?.stop()
				Toolbox.setTextFromSize(mTotalJunkTemp, junkFile_tvTotalCache, junkFile_tvType)
				if (groupItem != null) mGroupItems.add(groupItem)
			}
		}
	}

	/**
	 * Starts the clean animation and clears the checked items on the calling thread. navigate
	 * opens the result screen with the remaining mTotalJunk and finishes. It runs once the
	 * animation has stopped and the loop has reached the last item, whichever of the two comes
	 * second.
	 */
	fun cleanUp(listItem: List<ChildItem>) {
		val GIG_SIZE: Float = 1073741824f // 1024 * 1024 * 1024
		val MB_SIZE: Float = 1048576f // 1024 * 1024
		val gig = mTotalJunk / GIG_SIZE
		val mb = (mTotalJunk - gig * GIG_SIZE) / (MB_SIZE)
		// Duration is 700 ms per GiB plus the mb term, with a floor of 1000 ms. Example: 2 GiB
		// gives gig 2.0 and about 1400 ms; 512 MiB gives gig 0.5 and about 350 ms, which is raised
		// to 1000.
		val cleanDuration = 700 * gig + 1 * mb
		var isAnimateDone = false
		var isCleanDone = false
		val navigate = {
			val textRes = String.format(getStringRes(R.string.text_resutl_junk_file),
					("<font color='#FF623D'><b>"
							+ Toolbox.formatDataSize(mTotalJunk)
						+ "</b></font >"))
			openScreenResult(Config.FUNCTION.JUNK_FILES, textRes)
			finish()
		}
		junkFile_cleanJunkFileView?.startAnimationClean(listItem, mTotalJunk, if (cleanDuration < 1000) 1000 else cleanDuration.toLong(), object : AnimListener {
			override fun onStop() {
				isAnimateDone = true
				if (isCleanDone && isAnimateDone) {
					Log.d("dev_tag", "ani isCleanDone=$isCleanDone, isAnimateDone=$isAnimateDone")
					navigate()
				}
			}
		})
		// Records the time of this clean before any item is processed.
		PreferenceUtils.setTimeRickJunkFile(System.currentTimeMillis())
		var i = 0
		val size = listItem.size - 1
		while (i <= size) {
			val item = listItem[i]
			// Type 1 items are app caches, matching the group type set in scanCacheFile. They are
			// cleared through the hidden freeStorage call and get a per-package clean time. Other
			// items are files deleted by path. A cache the call fails to clear is not counted as
			// cleaned.
			if (item.type == 1) {
				val pm = packageManager
				var freed = false
				try {
					val freeStorage = pm.javaClass.getMethod("freeStorage", String::class.java, java.lang.Long.TYPE, IntentSender::class.java)
					freeStorage.invoke(pm, item.packageName, 0L, null)
					freed = true
				} catch (e: NoSuchMethodException) {
					e.printStackTrace()
				} catch (e: IllegalAccessException) {
					e.printStackTrace()
				} catch (e: InvocationTargetException) {
					e.printStackTrace()
				}
				if (freed) PreferenceUtils.setTimePkgCleanCache(item.packageName) else mTotalJunk -= item.cacheSize
			} else {
				val file = File(item.path)
				file.delete()
				// If the plain delete leaves the file in place, this tries the canonical path
				// next, then deleteFile by name, but only for a file in the app's private files
				// directory, the only one deleteFile reaches.
				if (file.exists()) {
					try {
						file.canonicalFile.delete()
						if (file.exists() && file.canonicalFile.parentFile == filesDir.canonicalFile) {
							deleteFile(file.name)
						}
					} catch (ignored: IOException) {
					}
				}
			}
			// Only the last index sets isCleanDone, so the list must not be empty for navigate to
			// run; clickClean passes only a non-empty list.
			if (i == listItem.size - 1) {
				isCleanDone = true
				if (isCleanDone && isAnimateDone) {
					Log.d("dev_tag", "for isCleanDone=$isCleanDone, isAnimateDone=$isAnimateDone")
					navigate()
				}
				break
			}
			i++
		}
	}

	/**
	 * Collects the checked children across all groups in group order. With none checked, it only
	 * shows a toast.
	 */
	private fun clickClean() {
		val checkedItems: MutableList<ChildItem> = ArrayList()
		for (groupItem in mGroupItems) {
			for (childItem in groupItem.items) {
				if (childItem.isCheck) {
					checkedItems.add(childItem)
				}
			}
		}
		if (checkedItems.isNotEmpty()) {
			cleanUp(checkedItems)
		} else {
			Toast.makeText(this, getStringRes(R.string.selcet_file_to_clean), Toast.LENGTH_LONG).show()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Finds the home screen in the application's activity list, if it is there, and asks its
		// fragment to refresh the junk status before the scan job is cancelled.
		val list = CleanOdApplication.getInstance().getActivityList()
		if (list != null) {
			val activity = list.find { it is HomeActivity } as HomeActivity?
			if (activity != null) {
				activity.getHomeFragment()?.updateJunkStatus()
			}
		}
		mJunkFileJob?.cancel()
	}

	companion object {
		/**
		 * Puts the package name and the uninstall flag under the same keys that initView reads
		 * back.
		 */
		fun startActivityWithData(context: Context, fromUnInstall: Boolean = false, pkgName: String) {
			val intent = Intent(context, ActJunkFile::class.java)
			intent.putExtra("package recerver data", pkgName)
			intent.putExtra("DATA_OPEN_UN_INSTALL", fromUnInstall)
			context.startActivity(intent)
		}
	}
}
