package com.zalveren.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Face
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.zalveren.app.data.PhotoQuality
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

// ── Full-screen photo overlay: the phone's camera app takes the photo into a cache file
@Composable
fun PhotoCapture(
    title: String,
    hint: String,
    front: Boolean,
    onClose: () -> Unit,
    confirm: String,
    nid: Boolean,
    onShot: (File) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var raw by remember { mutableStateOf<File?>(null) }     // the file the camera app writes into
    var shot by remember { mutableStateOf<File?>(null) }    // shrunk photo, shown back for confirming
    var problem by remember { mutableStateOf<String?>(null) }

    // The camera app writes into the file behind the uri; a cancelled shot leaves everything as it was.
    val take = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = raw
        if (ok && f != null) scope.launch {
            withContext(Dispatchers.IO) {
                shrinkPhoto(ctx, f)?.let { it to (if (nid) PhotoQuality.problem(f) else null) }
            }?.let { (small, why) -> shot = small; problem = why }
        }
    }
    val open: () -> Unit = {
        val f = File(ctx.cacheDir, "shot-${System.nanoTime()}.jpg")
        raw = f
        // The front camera can't be asked for through TakePicture; the hint asks for a selfie.
        runCatching { take.launch(FileProvider.getUriForFile(ctx, "com.zalveren.app.files", f)) }
    }

    Column(
        Modifier.fillMaxSize().background(Color.Black).statusBarsPadding()
            .navigationBarsPadding().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.titleLarge)
            IconButton(onClick = onClose) {
                Icon(Icons.Rounded.Close, "বন্ধ করুন", tint = Color.White)
            }
        }
        Text(hint, color = Color.White.copy(0.8f), fontSize = 14.sp)
        val f = shot
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            val bmp = remember(f) { f?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() } }
            if (bmp != null) Image(bmp, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            else Icon(
                if (front) Icons.Rounded.Face else Icons.Rounded.CameraAlt, null,
                tint = Color.White.copy(0.4f), modifier = Modifier.size(96.dp),
            )
        }
        // For NID photos a blur/glare warning is shown; the user may still keep the photo.
        if (f != null) problem?.let {
            Text(it, Modifier.fillMaxWidth().background(Danger.copy(0.2f), RoundedCornerShape(12.dp)).padding(12.dp),
                color = Color.White)
        }
        if (f == null) {
            PrimaryButton("ছবি তুলুন", open, Modifier.fillMaxWidth(), icon = Icons.Rounded.CameraAlt)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                GhostButton("আবার তুলুন", open, Modifier.weight(1f))
                PrimaryButton(confirm, { onShot(f) }, Modifier.weight(1f))
            }
        }
    }
}

/** Decodes a photo, scales its long side down to about 1600 px and writes it as a JPEG into the cache; null when it can't be decoded. */
fun shrinkPhoto(ctx: Context, raw: File): File? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(raw.path, bounds)
    // inSampleSize halves the sides while the long side stays at least 1600 px; the scale below does the rest.
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1600) sample *= 2
    val bmp = BitmapFactory.decodeFile(raw.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
    val long = maxOf(bmp.width, bmp.height)
    val out = if (long > 1600) Bitmap.createScaledBitmap(bmp, bmp.width * 1600 / long, bmp.height * 1600 / long, true) else bmp
    val file = File(ctx.cacheDir, "photo-${System.nanoTime()}.jpg")
    FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, 85, it) }
    return file
}
