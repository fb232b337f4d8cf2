/*
 * Copies the picked gallery URIs into files, then appends only as many as still fit under max.
 */
package com.zalveren.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

suspend fun addGalleryPhotos(photos: SnapshotStateList<File>, max: Int, uris: List<Uri>, context: Context) {
    val picked = pickPhotos(uris, context)
    // With max 5 and 3 photos held, 2 are added; coerceAtLeast stops a full list from passing a
    // negative count to take.
    photos.addAll(picked.take((max - photos.size).coerceAtLeast(0)))
}
