/*
 * Scans shared storage and any extra volumes for files of one chosen category and shows the sets
 * of identical files it finds. initData starts scanFile with the type from the launching Intent,
 * and the walk runs on an IO thread. checkFileOfDirectory and detectFileTypeAndAddInCategory sort
 * files by name suffix into requiredContent, getMediaGroup picks the lists for the category, and
 * findDuplicatesBySize and contentEquals narrow them to matching sets. The results go into
 * MainActivity.mListData, and after a full-screen ad the activity opens DuplicateActivity.
 * isScanning and isActivityDestroyed carry the scan's state between the background work, the back
 * button and the delayed callback.
 */
package com.selmevio.cleaner

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.EnvironmentCompat
import com.airbnb.lottie.LottieAnimationView
import com.selmevio.cleaner.model.DataModel
import com.selmevio.cleaner.model.Duplicate
import com.selmevio.cleaner.model.TypeFile
import com.selmevio.cleaner.utilts.DupUtils
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.model.dto.CommonAction
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

class ScanFileActivity : BaseActivity() {
    /**
     * Maps each suffix label, read from a string resource, to the files found with that suffix. It
     * is cleared and refilled on every scan, and the per-category maps below hold the same list
     * objects rather than copies.
     */
    private var requiredContent: HashMap<String, ArrayList<File>?>? = null
    /**
     * Kept only so that onDestroy can cancel the scan coroutine.
     */
    private var scanJob: Job? = null
    /**
     * Set to true when scanFile starts and back to false in the delayed callback. While it is
     * true, onBackPressed asks for confirmation before leaving.
     */
    var isScanning = false
    /**
     * Read by the delayed callback in scanFile. Cancelling scanJob does not remove a callback that
     * is already posted, so this flag is what stops navigation after the activity is gone.
     */
    var isActivityDestroyed = false

    /**
     * initData launches the scan before initView sets up the toolbar. The coroutine is dispatched
     * to the main thread later, so the views exist before any result touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dupicate_empty)
        initData()
        initView()
    }

    /**
     * Sets the toolbar as the action bar with an up arrow, pads the layout by the status bar
     * height, and loads the banner for the "ac_scan_dup" placement.
     */
    fun initView() {
        setSupportActionBar(findViewById(R.id.mainDupEmpty_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val toolbar = findViewById<Toolbar?>(R.id.mainDupEmpty_toolbar)
        toolbar?.title = getString(R.string.app_name)

        // The padding is applied only on Lollipop and later and only when DupUtils reports a
        // positive status bar height. It keeps the content from sitting under the transparent
        // status bar set just after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DupUtils.getHeightStatusBar(
                this@ScanFileActivity
            ) > 0
        ) {
            findViewById<RelativeLayout?>(R.id.mainDupEmpty_layout_padding)?.setPadding(
                0,
                DupUtils.getHeightStatusBar(
                    this@ScanFileActivity
                ), 0, 0
            )
        }
        DupUtils.setStatusBarHomeTransparent(this@ScanFileActivity)

        // The lambda passed here hides the banner container. The same placement key and lambda are
        // used again in onResume.
        ConfigAllAds.getInstance().loadBannerAds(
            this@ScanFileActivity,
            findViewById<View?>(R.id.mainDupEmpty_ads_banner) as? ViewGroup,
            "ac_scan_dup"
        ) {
            findViewById<View?>(R.id.mainDupEmpty_ads_banner)?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on each resume, including the first one right after onCreate, with the same
        // container and placement as initView.
        ConfigAllAds.getInstance().reloadIronBanner(
            this@ScanFileActivity,
            findViewById<View?>(R.id.mainDupEmpty_ads_banner) as? ViewGroup,
            "ac_scan_dup"
        ) {
            findViewById<View?>(R.id.mainDupEmpty_ads_banner)?.visibility = View.GONE
        }
    }

    /**
     * The up arrow is handled as a back press, so it also goes through the scan confirmation in
     * onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * While a scan is running, leaving is passed to showConfirmBack as a callback instead of
     * happening at once. If the default back handling throws, the activity is finished directly.
     */
    override fun onBackPressed() {
        val actionBack: () -> Unit = {
            try {
                super.onBackPressed()
            } catch (e: java.lang.Exception) {
                this.finish()
            }
        }
        if (!isScanning) {
            actionBack()
        } else {
            showConfirmBack { actionBack() }
        }
    }

    /**
     * Per-category views over requiredContent, filled by getMediaGroup. Each entry points at the
     * same list that requiredContent holds for that suffix.
     */
    var mListDoc = HashMap<String, ArrayList<File>?>()
    private val mListImage = HashMap<String, ArrayList<File>?>()
    var mListVideo = HashMap<String, ArrayList<File>?>()
    var mListAudio = HashMap<String, ArrayList<File>?>()
    private val mListOtherFile = HashMap<String, ArrayList<File>?>()

    /**
     * A new requiredContent map is created before scanning. A missing extra gives type 0, which
     * getMediaGroup treats as every category.
     */
    fun initData() {
        requiredContent = HashMap<String, ArrayList<File>?>()
        scanFile(intent.getIntExtra(SCAN_TYPE_KEY, 0))
    }

    /**
     * Puts an empty list under each of the 32 suffix labels. detectFileTypeAndAddInCategory only
     * adds to lists that already exist, so a suffix with no entry here is never collected. If two
     * resource strings were equal, those suffixes would share one list.
     */
    private fun collectRequiredFilesContent() {
        requiredContent?.put(getString(R.string.apk), ArrayList<File>())
        requiredContent?.put(getString(R.string.zip), ArrayList<File>())
        requiredContent?.put(getString(R.string.vcf), ArrayList<File>())
        requiredContent?.put(getString(R.string.mp3), ArrayList<File>())
        requiredContent?.put(getString(R.string.aac), ArrayList<File>())
        requiredContent?.put(getString(R.string.amr), ArrayList<File>())
        requiredContent?.put(getString(R.string.m4a), ArrayList<File>())
        requiredContent?.put(getString(R.string.ogg), ArrayList<File>())
        requiredContent?.put(getString(R.string.wav), ArrayList<File>())
        requiredContent?.put(getString(R.string.flac), ArrayList<File>())
        requiredContent?.put(getString(R.string._3gp), ArrayList<File>())
        requiredContent?.put(getString(R.string.mp4), ArrayList<File>())
        requiredContent?.put(getString(R.string.mkv), ArrayList<File>())
        requiredContent?.put(getString(R.string.webm), ArrayList<File>())
        requiredContent?.put(getString(R.string.jpg), ArrayList<File>())
        requiredContent?.put(getString(R.string.jpeg), ArrayList<File>())
        requiredContent?.put(getString(R.string.png), ArrayList<File>())
        requiredContent?.put(getString(R.string.bmp), ArrayList<File>())
        requiredContent?.put(getString(R.string.gif), ArrayList<File>())
        requiredContent?.put(getString(R.string.doc), ArrayList<File>())
        requiredContent?.put(getString(R.string.docx), ArrayList<File>())
        requiredContent?.put(getString(R.string.html), ArrayList<File>())
        requiredContent?.put(getString(R.string.pdf), ArrayList<File>())
        requiredContent?.put(getString(R.string.txt), ArrayList<File>())
        requiredContent?.put(getString(R.string.xml), ArrayList<File>())
        requiredContent?.put(getString(R.string.xlsx), ArrayList<File>())
        requiredContent?.put(getString(R.string.js), ArrayList<File>())
        requiredContent?.put(getString(R.string.css), ArrayList<File>())
        requiredContent?.put(getString(R.string.dat), ArrayList<File>())
        requiredContent?.put(getString(R.string.cache), ArrayList<File>())
        requiredContent?.put(getString(R.string.nomedia), ArrayList<File>())
        requiredContent?.put(getString(R.string.emptyshow), ArrayList<File>())
    }

    /**
     * The first matching suffix wins, so each file goes into at most one list, and files with no
     * listed suffix are dropped. endsWith is case-sensitive, so "PHOTO.JPG" is not collected.
     * ".docx" does not end with ".doc", so the order of the two checks does not matter.
     */
    private fun detectFileTypeAndAddInCategory(fileDesc: File) {
        if (fileDesc.name.endsWith(".apk")) {
            requiredContent?.get(getString(R.string.apk))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".zip")) {
            requiredContent?.get(getString(R.string.zip))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".vcf")) {
            requiredContent?.get(getString(R.string.vcf))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".mp3")) {
            requiredContent?.get(getString(R.string.mp3))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".aac")) {
            requiredContent?.get(getString(R.string.aac))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".amr")) {
            requiredContent?.get(getString(R.string.amr))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".m4a")) {
            requiredContent?.get(getString(R.string.m4a))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".ogg")) {
            requiredContent?.get(getString(R.string.ogg))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".wav")) {
            requiredContent?.get(getString(R.string.wav))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".flac")) {
            requiredContent?.get(getString(R.string.flac))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".3gp")) {
            requiredContent?.get(getString(R.string._3gp))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".mp4")) {
            requiredContent?.get(getString(R.string.mp4))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".mkv")) {
            requiredContent?.get(getString(R.string.mkv))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".webm")) {
            requiredContent?.get(getString(R.string.webm))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".jpg")) {
            requiredContent?.get(getString(R.string.jpg))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".jpeg")) {
            requiredContent?.get(getString(R.string.jpeg))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".png")) {
            requiredContent?.get(getString(R.string.png))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".bmp")) {
            requiredContent?.get(getString(R.string.bmp))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".gif")) {
            requiredContent?.get(getString(R.string.gif))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".doc")) {
            requiredContent?.get(getString(R.string.doc))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".docx")) {
            requiredContent?.get(getString(R.string.docx))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".html")) {
            requiredContent?.get(getString(R.string.html))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".pdf")) {
            requiredContent?.get(getString(R.string.pdf))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".txt")) {
            requiredContent?.get(getString(R.string.txt))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".xml")) {
            requiredContent?.get(getString(R.string.xml))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".xlsx")) {
            requiredContent?.get(getString(R.string.xlsx))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".js")) {
            requiredContent?.get(getString(R.string.js))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".css")) {
            requiredContent?.get(getString(R.string.css))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".dat")) {
            requiredContent?.get(getString(R.string.dat))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".cache")) {
            requiredContent?.get(getString(R.string.cache))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".nomedia")) {
            requiredContent?.get(getString(R.string.nomedia))?.add(fileDesc)
        } else if (fileDesc.name.endsWith(".emptyshow")) {
            requiredContent?.get(getString(R.string.emptyshow))?.add(fileDesc)
        }
    }

    /**
     * Runs the scan off the main thread, publishes the result, then keeps the scan screen up for
     * at least one second before moving on. typeGroup selects both the category scanned and the
     * toolbar title passed on.
     */
    fun scanFile(typeGroup: Int) {
        val startTime = System.currentTimeMillis()
        isScanning = true

        // The launch uses Dispatchers.Main, so everything outside withContext runs on the UI
        // thread. That includes the writes to MainActivity.mListData and the view changes.
        scanJob = GlobalScope.launch(Dispatchers.Main) {
            val listScanResult = withContext(Dispatchers.IO) {
                scanDupFile(typeGroup)
            }

            // The shared list is replaced as a whole rather than merged, so the screen opened next
            // sees only this scan's groups.
            MainActivity.mListData.clear()
            MainActivity.mListData.addAll(listScanResult)

            // keep the scan screen up for at least one second in total
            val time = System.currentTimeMillis()
            // For example, if the scan started at time t and finished at t + 300 ms, this gives
            // 700 and the callback waits 700 ms. If it finished at t + 1500 ms, this gives -500,
            // which is clamped to 0.
            val milliseconds = 1000 - (time - startTime)
            val minTime = if (milliseconds < 0) 0L else milliseconds
            Handler(Looper.getMainLooper()).postDelayed({
                isScanning = false

                // With no groups found, the scan animation is hidden and stopped, and the activity
                // stays open. This branch does not check isActivityDestroyed.
                if (listScanResult.size == 0) {
                    val constraintLayout =
                        findViewById<ConstraintLayout?>(R.id.mainDupScan_scanAnimationContainer)
                    constraintLayout?.visibility = View.GONE


                    findViewById<LottieAnimationView?>(R.id.mainDupScan_scanAnimation)?.cancelAnimation()
                } else {
                    // Skips the ad and the navigation once the activity has been destroyed.
                    if (isActivityDestroyed) return@postDelayed
                    // The dismiss action is assigned before the full-screen ad for the
                    // "ac_dup_dup" placement is requested. The action opens DuplicateActivity with
                    // the category title and then finishes this activity.
                    ConfigAllAds.getInstance()
                        .onAdsDismiss = (
                            CommonAction {
                                val i = Intent(
                                    applicationContext, DuplicateActivity::class.java
                                )
                                i.putExtra("title_tool_bar", getTitleMainDupToolbar(typeGroup))
                                startActivity(i)
                                finish()
                            }
                        )
                    ConfigAllAds.getInstance()
                        .showFullAds(this@ScanFileActivity, "ac_dup_dup")
                }
            }, minTime)
        }
    }

    /**
     * Runs on Dispatchers.IO. It walks primary storage and any extra volumes, then builds one
     * DataModel for each set of identical files within the chosen category.
     */
    fun scanDupFile(typeScan: Int): ArrayList<DataModel> {
        val listDataModel = ArrayList<DataModel>()
        val root = Environment.getExternalStorageDirectory().absolutePath

        // Clearing and then refilling gives every suffix a fresh empty list. The walks below need
        // those lists to exist before they can add to them.
        requiredContent?.clear()
        collectRequiredFilesContent()
        checkFileOfDirectory(DupUtils.getFileList(root))
        scanSdCards()

        // The map comes from getMediaGroup, so for types 1 to 5 only that category's suffixes are
        // checked. Any other value checks all of requiredContent.
        val listMediaGroup = getMediaGroup(typeScan)
        val listTitle: ArrayList<String> = ArrayList<String>()
        if (listMediaGroup != null) {
            listTitle.addAll(listMediaGroup.keys)
        }

        // The group number runs on across every suffix list. For example, two sets of .jpg files
        // and one set of .png files are titled "Group: 1", "Group: 2" and "Group: 3". HashMap
        // iteration decides which list comes first.
        var count = 1
        for (i in listTitle.indices) {
            val mFinalArrayListData = findExactDuplicates(listMediaGroup?.get(listTitle[i]))
            if (mFinalArrayListData.size > 0) {
                // The keys are copied into a list, so the map is not iterated directly while
                // models are built from it.
                for (key in ArrayList(mFinalArrayListData.keys)) {
                    val dataModel = DataModel()
                    val listDuplicate = mFinalArrayListData[key]
                    if (listDuplicate != null && listDuplicate.size > 0) {
                        dataModel.titleGroup = "Group: " + count

                        val listDuplicateModel = ArrayList<Duplicate>()
                        for (j in listDuplicate.indices) {
                            val duplicate = Duplicate()
                            duplicate.file = listDuplicate[j]
                            duplicate.typeFile =
                                TypeFile.getType(listDuplicate[j].path)

                            // Only the first file of each set is set explicitly to unchecked. The
                            // other files keep whatever default Duplicate has.
                            if (j == 0) {
                                duplicate.isChecked = false
                            }

                            listDuplicateModel.add(duplicate)
                        }

                        dataModel.listDuplicate = listDuplicateModel
                        count++
                    }

                    listDataModel.add(dataModel)
                }
            }
        }
        return listDataModel
    }

    /**
     * Walks depth-first, recursing into each directory through DupUtils.getFileList and sorting
     * every other entry by suffix. A null or empty listing ends that branch.
     */
    private fun checkFileOfDirectory(fileList: Array<File>?) {
        if (!fileList.isNullOrEmpty()) {
            for (fileDesc in fileList) {
                if (fileDesc.isDirectory) {
                    checkFileOfDirectory(DupUtils.getFileList(fileDesc.path))
                } else {
                    detectFileTypeAndAddInCategory(fileDesc)
                }
            }
        }
    }

    /**
     * Returns file lists keyed by the first file of each set of equal files. Any file that matches
     * at least one other file joins the list of the first file it matches, so two sets of the same
     * size stay apart. Failures while comparing are ignored, and that pair simply never matches.
     */
    private fun findExactDuplicates(listFiles: ArrayList<File>?): HashMap<File, ArrayList<File>> {
        val mFinalArrayListData = HashMap<File, ArrayList<File>>()
        if (listFiles != null) {
            // Only files that share a length with at least one other file reach the pairwise
            // content checks.
            val mArrayListData = findDuplicatesBySize(listFiles)
            val keys = ArrayList(mArrayListData.keys)
            for (i in keys.indices) {
                val array = mArrayListData[keys[i]] ?: continue
                // Each file is compared with the others in order up to its first match. Only
                // array[m] is added, and the contains check stops a file from being listed more
                // than once.
                for (m in array.indices) {
                    for (n in array.indices) {
                        if (m != n && m < array.size && n < array.size) {
                            try {
                                if (contentEquals(array[m], array[n])) {
                                    val tmp = array[m]
                                    // For example, with files A, B and C of the same length, where
                                    // A equals C and B differs: m=0 matches n=2 and adds A under
                                    // key A, m=1 matches nothing, and m=2 matches n=0 and adds C
                                    // under key A. The result is {A: [A, C]}.
                                    val key = array[minOf(m, n)]
                                    if (mFinalArrayListData.containsKey(key)) {
                                        val array2 = mFinalArrayListData[key]
                                        if (array2 != null && !array2.contains(tmp)) array2.add(tmp)
                                    } else {
                                        val array2 = ArrayList<File>()
                                        array2.add(tmp)
                                        mFinalArrayListData[key] = array2
                                    }
                                    break
                                }
                            } catch (e: java.lang.Exception) {
                            }
                        }
                    }
                }
            }
        }
        return mFinalArrayListData
    }

    /**
     * Groups files by File.length() and then drops every group with only one file. For example,
     * lengths 10, 10 and 20 give {10: [a, b]}.
     */
    private fun findDuplicatesBySize(listFiles: ArrayList<File>): HashMap<Long, ArrayList<File>> {
        val mArrayListData = HashMap<Long, ArrayList<File>>() //key: size - list_file
        for (i in listFiles.indices) {
            val item: File = listFiles.get(i)
            if (mArrayListData.containsKey(item.length())) {
                val array: ArrayList<File>? = mArrayListData.get(item.length())
                array?.add(item)
            } else {
                val array = ArrayList<File>()
                array.add(item)
                mArrayListData.put(item.length(), array)
            }
        }
        // The keys are copied first, so removing entries does not change the map while it is being
        // iterated.
        val keys: ArrayList<Long> = ArrayList<Long>(mArrayListData.keys)
        for (i in keys.indices) {
            try {
                val array: ArrayList<File>? = mArrayListData.get(keys.get(i))
                if (array?.size == 1) mArrayListData.remove(keys.get(i))
            } catch (e: java.lang.Exception) {
            }
        }

        return mArrayListData
    }

    /**
     * Says whether two existing files of equal length look the same. Files of 3000 bytes or less
     * are compared in full. Longer files are compared only on three 512-byte windows (start,
     * middle and end), so a difference outside those 1536 bytes is not seen.
     */
    @Throws(IOException::class)
    private fun contentEquals(file1: File?, file2: File?): Boolean {
        if (file1 == null || !file1.exists()) return false
        if (file2 == null || !file2.exists()) return false
        if (file1.length() != file2.length()) return false
        // Any IOException from the full comparison is printed, and the result stays false.
        if (file1.length() <= 3000) {
            var isEqual = false
            try {
                isEqual = FileUtils.contentEquals(file1, file2)
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            }
            return isEqual
        }
        // A file that cannot be opened ends up returning false. If the second cannot be opened, the
        // first is closed at once; once both have opened, they are closed in finally on every path.
        try {
            if (file1.exists()) { //file size > 3kb
                val fileInputStream1 = FileInputStream(file1)
                val fileInputStream2 = try { FileInputStream(file2) }
                    catch (e: FileNotFoundException) { fileInputStream1.close(); throw e }
                try {
                    var buffer = ByteArray(512)
                    //read 512 byte from file 1
                    IOUtils.read(fileInputStream1, buffer, 0, 512)
                    // ISO-8859-1 maps each byte to exactly one char, so comparing the strings is
                    // the same as comparing the bytes.
                    val stringStartOne = String(buffer, Charsets.ISO_8859_1)
                    //skip from the end of that block to the middle 512 bytes of file 1
                    val skipSize = file1.length() / 2 - 256 - 512
                    IOUtils.skip(fileInputStream1, skipSize)
                    buffer = ByteArray(512)
                    //read 512 byte from file from middle of file 1
                    IOUtils.read(fileInputStream1, buffer, 0, 512)
                    val stringOne = String(buffer, Charsets.ISO_8859_1)
                    //skip to the last 512 bytes of file 1
                    IOUtils.skip(fileInputStream1, file1.length() - 512 - (file1.length() / 2 + 256))
                    buffer = ByteArray(512)
                    //read 512 byte from file 1 from end of file
                    IOUtils.read(fileInputStream1, buffer, 0, 512)
                    val stringTwo = String(buffer, Charsets.ISO_8859_1)

                    //read file 2
                    buffer = ByteArray(512)
                    //read 512 byte from file 2
                    IOUtils.read(fileInputStream2, buffer, 0, 512)
                    val stringStartTwo = String(buffer, Charsets.ISO_8859_1)
                    //skip from the end of that block to the middle 512 bytes of file 2
                    val skipSize2 = file2.length() / 2 - 256 - 512
                    IOUtils.skip(fileInputStream2, skipSize2)
                    buffer = ByteArray(512)
                    //read 512 byte from file from middle of file 2
                    IOUtils.read(fileInputStream2, buffer, 0, 512)
                    val stringThree = String(buffer, Charsets.ISO_8859_1)
                    //skip to the last 512 bytes of file 2
                    IOUtils.skip(fileInputStream2, file2.length() - 512 - (file2.length() / 2 + 256))
                    buffer = ByteArray(512)
                    //read 512 byte from file 2 from end of file
                    IOUtils.read(fileInputStream2, buffer, 0, 512)
                    val stringFour = String(buffer, Charsets.ISO_8859_1)

                    // The lengths were checked as equal above, so both files are sampled at the
                    // same offsets.
                    return stringStartOne == stringStartTwo && stringOne == stringThree && stringTwo == stringFour
                } catch (ioe: IOException) {
                } finally {
                    fileInputStream1.close()
                    fileInputStream2.close()
                }
            }
        } catch (e: FileNotFoundException) {
        }
        return false
    }

    /**
     * Maps the same type codes as getMediaGroup to a title for DuplicateActivity. Type 0 and any
     * unknown value fall back to the app name.
     */
    fun getTitleMainDupToolbar(typeGroup: Int): String = when (typeGroup) {
        1 -> getString(R.string.scan_image_file)
        2 -> getString(R.string.scan_video_file)
        3 -> getString(R.string.scan_audio_file)
        4 -> getString(R.string.scan_doc_file)
        5 -> getString(R.string.scan_all_file)
        else -> getString(R.string.app_name)
    }

    /**
     * Copies the suffix lists of one category from requiredContent into that category's map and
     * returns it. Types 1 to 4 are images, videos, audio and documents. Type 5 covers zip, apk,
     * vcf, js, css, dat and cache. Any other value returns requiredContent itself, with all 32
     * suffixes including nomedia and emptyshow. The returned map holds the same lists, not copies.
     */
    private fun getMediaGroup(typeGroup: Int): HashMap<String, ArrayList<File>?>? {
        var hashMapMedia: HashMap<String, ArrayList<File>?>? = null
        when (typeGroup) {
            1 -> {
                mListImage[getString(R.string.jpg)] = requiredContent?.get(getString(R.string.jpg))
                mListImage[getString(R.string.jpeg)] = requiredContent?.get(getString(R.string.jpeg))
                mListImage[getString(R.string.png)] = requiredContent?.get(getString(R.string.png))
                mListImage[getString(R.string.bmp)] = requiredContent?.get(getString(R.string.bmp))
                mListImage[getString(R.string.gif)] = requiredContent?.get(getString(R.string.gif))
                hashMapMedia = mListImage
            }

            2 -> {
                mListVideo[getString(R.string._3gp)] = requiredContent?.get(getString(R.string._3gp))
                mListVideo[getString(R.string.mp4)] = requiredContent?.get(getString(R.string.mp4))
                mListVideo[getString(R.string.mkv)] = requiredContent?.get(getString(R.string.mkv))
                mListVideo[getString(R.string.webm)] = requiredContent?.get(getString(R.string.webm))
                hashMapMedia = mListVideo
            }

            3 -> {
                mListAudio[getString(R.string.mp3)] = requiredContent?.get(getString(R.string.mp3))
                mListAudio[getString(R.string.aac)] = requiredContent?.get(getString(R.string.aac))
                mListAudio[getString(R.string.amr)] = requiredContent?.get(getString(R.string.amr))
                mListAudio[getString(R.string.m4a)] = requiredContent?.get(getString(R.string.m4a))
                mListAudio[getString(R.string.ogg)] = requiredContent?.get(getString(R.string.ogg))
                mListAudio[getString(R.string.wav)] = requiredContent?.get(getString(R.string.wav))
                mListAudio[getString(R.string.flac)] = requiredContent?.get(getString(R.string.flac))
                hashMapMedia = mListAudio
            }

            4 -> {
                mListDoc[getString(R.string.doc)] = requiredContent?.get(getString(R.string.doc))
                mListDoc[getString(R.string.docx)] = requiredContent?.get(getString(R.string.docx))
                mListDoc[getString(R.string.html)] = requiredContent?.get(getString(R.string.html))
                mListDoc[getString(R.string.pdf)] = requiredContent?.get(getString(R.string.pdf))
                mListDoc[getString(R.string.txt)] = requiredContent?.get(getString(R.string.txt))
                mListDoc[getString(R.string.xml)] = requiredContent?.get(getString(R.string.xml))
                mListDoc[getString(R.string.xlsx)] = requiredContent?.get(getString(R.string.xlsx))
                hashMapMedia = mListDoc
            }

            5 -> {
                mListOtherFile[getString(R.string.zip)] = requiredContent?.get(getString(R.string.zip))
                mListOtherFile[getString(R.string.apk)] = requiredContent?.get(getString(R.string.apk))
                mListOtherFile[getString(R.string.vcf)] = requiredContent?.get(getString(R.string.vcf))
                mListOtherFile[getString(R.string.js)] = requiredContent?.get(getString(R.string.js))
                mListOtherFile[getString(R.string.css)] = requiredContent?.get(getString(R.string.css))
                mListOtherFile[getString(R.string.dat)] = requiredContent?.get(getString(R.string.dat))
                mListOtherFile[getString(R.string.cache)] =
                    requiredContent?.get(getString(R.string.cache))
                hashMapMedia = mListOtherFile
            }

            else -> hashMapMedia = requiredContent
        }
        return hashMapMedia
    }

    /**
     * Walks every path from getExternalStorageDirectories that exists, using File.listFiles for
     * the top level. Files are added to the same requiredContent lists as the primary storage
     * walk.
     */
    fun scanSdCards() {
        val listExternalStorageDirectories: ArrayList<String> = getExternalStorageDirectories()
        if (!listExternalStorageDirectories.isEmpty()) {
            for (path in listExternalStorageDirectories) {
                val file = File(path)
                if (file.exists()) {
                    checkFileOfDirectory(file.listFiles())
                }
            }
        }
    }

    /**
     * Collects root paths of extra storage volumes. It first uses the app's external files
     * directories, and only if that finds nothing does it parse the output of the mount command.
     */
    private fun getExternalStorageDirectories(): ArrayList<String> {
        var listExternalStorageDirectories: ArrayList<String> = ArrayList()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val files: Array<File?> = getExternalFilesDirs(null)
            if (files != null && files.size > 0) {
                for (file in files) {
                    if (file != null) {
                        var applicationSpecificPath: String =
                            file.getPath()

                        // The app-specific path is cut at "/Android" to get the volume root. For
                        // example, "/storage/ABCD-1234/Android/data/<package>/files" becomes
                        // "/storage/ABCD-1234".
                        var rootPath: String = applicationSpecificPath.split("/Android")
                            .toTypedArray()[0]
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // On Lollipop and later, only removable volumes are kept, so the
                            // primary storage already walked in scanDupFile is left out here.
                            if (Environment.isExternalStorageRemovable(file)) {
                                listExternalStorageDirectories.add(rootPath)
                            }
                        } else {
                            // Before Lollipop, any mounted volume is kept, which can include the
                            // primary one.
                            if (Environment.MEDIA_MOUNTED == EnvironmentCompat.getStorageState(file)) {
                                listExternalStorageDirectories.add(rootPath)
                            }
                        }
                    }
                }
            }
        }
        // This runs only when the first method found no volumes. The output is collected as one
        // string, and any failure while running the command leaves it empty, so no paths are
        // added.
        if (listExternalStorageDirectories.isEmpty()) {
            var s = ""
            var `is`: InputStream? = null
            try {
                val process: Process =
                    ProcessBuilder().command("mount").redirectErrorStream(
                        true
                    ).start()
                // The output is read to its end before waiting, so a long listing cannot fill the
                // pipe and block the process.
                `is` = process.getInputStream()
                val buffer = ByteArray(1024)
                var count = 0
                while (`is`.read(buffer).also { count = it } != -1) {
                    s = s + String(buffer, 0, count)
                }
                process.waitFor()
                `is`.close()
            } catch (e: Exception) {
                if (`is` != null) {
                    try {
                        `is`.close()
                    } catch (e2: IOException) {
                    }
                }
            }

            // Only lines of mount output for /dev/block/vold are kept. Each is split on spaces, and
            // the third field is taken as the mount point.
            if (s.trim { it <= ' ' }.isNotEmpty()) {
                // Each line is tested on its own, and every line mentioning /dev/block/vold adds
                // one path.
                val arr: Array<String?> = s.split("\n").toTypedArray()
                if (arr != null && arr.size > 0) {
                    for (l in arr) {
                        if (!l!!.contains("/dev/block/vold")) continue
                        val mountPath: Array<String> = l.split(" ").toTypedArray()
                        listExternalStorageDirectories.add(mountPath[2])
                    }
                }
            }
        }

        return listExternalStorageDirectories
    }

    /**
     * Cancelling the job means a scan still running on the IO thread finishes but does not resume
     * on the main thread. MainActivity.mListData is then not written, and nothing is posted.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanJob?.cancel()
        isActivityDestroyed = true
    }

    companion object {
        /**
         * The Intent extra read by initData. Values 1 to 5 select a category, and anything else
         * scans every suffix.
         */
        const val SCAN_TYPE_KEY = "scan_type"
    }
}
