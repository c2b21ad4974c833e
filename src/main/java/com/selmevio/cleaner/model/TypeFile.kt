package com.selmevio.cleaner.model

/**
 * The kind of a file, by its extension, in the categories the scan offers.
 */
enum class TypeFile {
    IMAGE, VIDEO, AUDIO, DOCUMENT, OTHER;

    companion object {
        /**
         * The extension check is case-sensitive: "photo.JPG" is OTHER. A path without a dot gives
         * "" and OTHER.
         */
        @JvmStatic
        fun getType(path: String): TypeFile = when (path.substringAfterLast('.', "")) {
            "jpg", "jpeg", "png", "bmp", "gif" -> IMAGE
            "3gp", "mp4", "mkv", "webm" -> VIDEO
            "mp3", "aac", "amr", "m4a", "ogg", "wav", "flac" -> AUDIO
            "doc", "docx", "html", "pdf", "txt", "xml", "xlsx" -> DOCUMENT
            else -> OTHER
        }
    }
}
