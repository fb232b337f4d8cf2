/*
 * Uploads the held photos with the check's cameraOnly flag and the trimmed link and note, then
 * stores the returned check and empties the photo list.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.PriceCheck
import java.io.File

suspend fun sendPriceCheck(
    photos: SnapshotStateList<File>,
    check: PriceCheck,
    link: MutableState<String>,
    note: MutableState<String>,
    checkState: MutableState<PriceCheck>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        // toList hands the request a copy of the photos, not the live list.
        val updated = Api.sendPriceCheck(photos.toList(), check.cameraOnly, link.value.trim(), note.value.trim())
        checkState.value = updated
        // Photos are cleared only after a successful send, so a failed upload keeps them.
        photos.clear()
    } catch (e: ApiError) {
        error.value = e.message
    } finally {
        // busy is reset after success, ApiError or any other exception; nothing here sets it true.
        busy.value = false
    }
}
