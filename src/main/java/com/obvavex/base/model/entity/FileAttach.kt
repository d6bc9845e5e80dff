/*
 * Immutable record of one attached file: its index, type code, optional address, length, ratio and
 * music details, with two sets of type codes.
 */
package com.obvavex.base.model.entity

data class FileAttach(
        val index: Int,
        val type: Int,
        val address: String? = null,
        val length: Int,
        val ratio: Float,
        val musicId: Long,
        val musicSize: Float
) {
    companion object {
        const val uploadPhoto = 1
        const val uploadAudio = 2
        const val uploadGif = 5
        const val uploadVideo = 6

        /**
         * These codes reuse the upload numbers with other meanings, so 2 is audio for uploads but
         * video here.
         */
        const val trendPhoto = 1
        const val trendVideo = 2
        const val trendVoice = 3
        const val trendMusic = 4
        const val trendGif = 5
    }
}
