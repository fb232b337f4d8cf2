/*
 * Copies each picked URI to a file on the IO dispatcher, dropping every URI for which copyPicked
 * returns null.
 */
package com.zalveren.app.ui

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pickPhotos(uris: List<Uri>, context: Context): List<File> =
    withContext(Dispatchers.IO) { uris.mapNotNull { copyPicked(context, it) } }
