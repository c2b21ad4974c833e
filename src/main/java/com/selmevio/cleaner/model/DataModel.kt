package com.selmevio.cleaner.model

/**
 * One group of files with the same content, shown under titleGroup.
 */
class DataModel {
    var titleGroup: String = ""
    /**
     * DuplicateActivity drops a group once fewer than two files remain in it.
     */
    var listDuplicate: ArrayList<Duplicate> = ArrayList()
}
