package com.selmevio.cleaner.model

import java.io.File

/**
 * One file of a group. A checked file is deleted; the scan leaves only the first file of each
 * group unchecked.
 */
class Duplicate {
    lateinit var file: File
    var typeFile: TypeFile = TypeFile.OTHER
    /**
     * Defaults to checked, so a new entry is marked for deletion.
     */
    var isChecked: Boolean = true
}
