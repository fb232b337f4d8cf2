/*
 * Shows the price-check verification screen. It loads the current check from Api and, by its
 * state, shows an approved notice, a pending notice with WhatsApp help, or a form to send photos,
 * an optional link and a note. Photos come from the system picker, where copyPicked copies and
 * shrinks them on an IO thread, or from the full-screen PhotoCapture overlay. Both sources add to
 * one ordered list. Sending replaces the loaded check with the server's reply, so the same
 * when-block then renders the new state.
 */
package com.zalveren.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.PriceCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

// ── Photo verification for the price check
@Composable
fun VerifyScreen(nav: Nav) {
    val ctx = LocalContext.current
    // Null until the first load succeeds. A send also replaces it with the server's reply, and its
    // value decides which branch of the when-block shows.
    var priceCheck by remember { mutableStateOf<PriceCheck?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Remembered at screen level rather than inside the form, so the list survives while the
    // camera overlay takes the form's place.
    val photos = remember { mutableStateListOf<File>() }   // picked / captured photo files, in order
    var link by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // shows the full-screen PhotoCapture overlay
    var camera by remember { mutableStateOf(false) }
    // True while a send is in flight. It drives the button's loading state and is reset in finally
    // whether the send succeeds or fails.
    var sending by remember { mutableStateOf(false) }
    var sendError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the check is fetched once when the screen enters composition. Only
    // ApiError is caught, and its message becomes the error box text.
    LaunchedEffect(Unit) {
        try { priceCheck = Api.priceCheck() } catch (e: ApiError) { loadError = e.message }
    }
    val pc = priceCheck
    // Until the check loads, the cap falls back to 3. For example, maxPhotos = 2 makes both the
    // picker loop and the capture callback stop adding after two files.
    val max = pc?.maxPhotos ?: 3

    // The picker itself caps a selection at 3 items. The loop below then trims to max, skipping
    // the remaining URIs once the list is full.
    val pick = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(3)
    ) { uris ->
        scope.launch {
            for (uri in uris) {
                if (photos.size >= max) break
                // Copies run one after another on Dispatchers.IO, and each add happens back on the
                // composition scope. A null from copyPicked, from an unreadable URI or a failed
                // copy, is skipped without notice.
                withContext(Dispatchers.IO) { copyPicked(ctx, uri) }?.let { photos.add(it) }
            }
        }
    }

    // System Back closes the camera overlay instead of leaving the screen and losing the chosen photos.
    if (camera) {
        BackHandler { camera = false }
        // The trailing lambda receives the captured file and adds it only while the list is under
        // max. The other lambda only closes the overlay.
        PhotoCapture(
            "দোকানের ছবি",
            "সাইনবোর্ডসহ দোকানটা ফ্রেমে আনুন",
            false,
            { camera = false },
            "ছবি রাখুন",
            false,
        ) { file ->
            if (photos.size < max) photos.add(file)
            camera = false
        }
        // Returning here leaves the form out of composition while the overlay is up. The
        // remembered state above, including photos, persists because this composable itself stays
        // composed.
        return
    }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        TopBar("দাম দেখতে ভেরিফাই করুন", onBack = { nav.back() })
        when {
            // Retry clears the error first, so the when-block falls through to the loading box or
            // the current view while the fetch runs again.
            loadError != null -> ErrorBox(loadError!!, onRetry = {
                loadError = null
                scope.launch {
                    try { priceCheck = Api.priceCheck() } catch (e: ApiError) { loadError = e.message }
                }
            })
            pc == null -> LoadingBox()
            // State is compared as plain strings. Any value other than approved or submitted,
            // including rejected, falls through to the form branch.
            pc.state == "approved" -> EmptyBox(
                Icons.Rounded.CameraAlt,
                "আপনি দাম দেখতে পারছেন",
                "প্রোডাক্টে গিয়ে পাইকারি দাম দেখুন",
            )
            pc.state == "submitted" -> Column {
                // The pending text depends on kind: shop gets one message, and every other kind
                // gets the page message.
                EmptyBox(
                    Icons.Rounded.CameraAlt,
                    "যাচাই চলছে ⏳",
                    if (pc.kind == "shop") "আপনার দোকানের ছবি আমরা পেয়েছি। আমরা আপনাকে ফোন করে মিলিয়ে নেবো, তারপরই দাম দেখতে পাবেন।"
                    else "আপনার পেজের তথ্য আমরা পেয়েছি। আমাদের পেজ থেকে আপনার পেজে মেসেজ দিয়ে মিলিয়ে নেবো, তারপরই দাম দেখতে পাবেন।",
                )
                Box(Modifier.padding(horizontal = 20.dp)) { WhatsAppHelp(pc) }
            }
            else -> {
                // imePadding + navigationBarsPadding keep the form above the keyboard.
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                        .imePadding().navigationBarsPadding().padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    WhatsAppHelp(pc)
                    // When reason is null, only the base message shows, with no colon.
                    if (pc.state == "rejected") {
                        Text(
                            "আগের যাচাই হয়নি${pc.reason?.let { ": $it" } ?: ""} — আবার পাঠান",
                            Modifier.fillMaxWidth().background(Danger.copy(0.08f), RoundedCornerShape(12.dp)).padding(12.dp),
                            color = Danger,
                        )
                    }
                    Panel {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("যা মিলতে হবে", fontWeight = FontWeight.Bold)
                            pc.instructions.forEach {
                                Text("• $it", color = Ink.copy(0.85f), fontSize = 14.sp)
                            }
                        }
                    }
                    // Only reseller checks ask for a link. Editing it clears any earlier send
                    // error so the new attempt starts clean.
                    if (pc.kind == "reseller") {
                        Field(link, { link = it; sendError = null },
                            "পেজ / অনলাইন দোকানের লিংক",
                            Icons.Rounded.Link, KeyboardType.Uri)
                    }
                    Text(
                        if (pc.kind == "shop") "দোকানের ছবি (সর্বোচ্চ ${Fmt.bn(max)}টা)" else "পেজের ছবি / স্ক্রিনশট",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    if (photos.isNotEmpty()) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            photos.forEach { f ->
                                Box(Modifier.size(96.dp)) {
                                    // Decoded once per file through remember(f). If decoding
                                    // returns null, the thumbnail stays blank but the remove
                                    // button still works.
                                    val bmp = remember(f) { BitmapFactory.decodeFile(f.path)?.asImageBitmap() }
                                    if (bmp != null) Image(
                                        bmp, null,
                                        Modifier.fillMaxSize()
                                            .border(1.dp, Line, RoundedCornerShape(12.dp)),
                                        contentScale = ContentScale.Crop,
                                    )
                                    // Tapping removes the file from the list only; nothing here
                                    // deletes it from the cache.
                                    IconButton(
                                        onClick = { photos.remove(f) },
                                        modifier = Modifier.align(Alignment.TopEnd).size(28.dp)
                                            .background(Color(0x99000000), RoundedCornerShape(50)),
                                    ) {
                                        Icon(Icons.Rounded.Close, "সরাবো", tint = Color.White, modifier = Modifier.size(14.dp))
                                    }
                                }
                            }
                        }
                    }
                    // The add buttons disappear once the list reaches max and come back when a
                    // photo is removed.
                    if (photos.size < max) {
                        // camera-only checks hide gallery import entirely
                        if (pc.cameraOnly) {
                            GhostButton("ক্যামেরা দিয়ে দোকানের ছবি তুলুন", { camera = true }, Modifier.fillMaxWidth())
                        } else {
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                GhostButton("গ্যালারি থেকে", {
                                    // The request limits the picker to images, while the contract
                                    // above allows up to three of them at once.
                                    pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                }, Modifier.weight(1f))
                                GhostButton("ছবি তুলুন", { camera = true }, Modifier.weight(1f))
                            }
                        }
                    }
                    if (pc.cameraOnly) {
                        Text(
                            "গ্যালারি থেকে দেওয়া যাবে না — ক্যামেরা দিয়ে তুলুন।",
                            color = Muted, fontSize = 13.sp,
                        )
                    }
                    Field(note, { note = it }, "কিছু বলতে চাইলে (না দিলেও চলবে)", singleLine = false)
                    sendError?.let {
                        Text(it, Modifier.fillMaxWidth()
                            .background(Danger.copy(0.08f), RoundedCornerShape(12.dp)).padding(12.dp),
                            color = Danger)
                    }
                    // cameraOnly: at least one photo is required, a link alone can't unlock submit.
                    // Otherwise a link or a photo alone is enough.
                    val canSend = if (pc.cameraOnly) photos.isNotEmpty()
                        else photos.isNotEmpty() || link.isNotBlank()
                    // For example, a reseller check with a link and no photos can send, but a
                    // camera-only check with the same input cannot.
                    PrimaryButton("যাচাইয়ের জন্য পাঠান", {
                        sending = true; sendError = null
                        scope.launch {
                            try {
                                // photos.toList() passes a snapshot, so later edits to the list
                                // don't change what is sent. The reply replaces priceCheck, and
                                // the when-block re-renders from its state.
                                priceCheck = Api.sendPriceCheck(photos.toList(), pc.cameraOnly, link, note)
                            } catch (e: ApiError) {
                                // Only ApiError is caught. Its message shows above the button, and
                                // the photos and fields stay as they were for another try.
                                sendError = e.message
                            } finally {
                                sending = false
                            }
                        }
                    }, Modifier.fillMaxWidth(), enabled = canSend, loading = sending)
                }
            }
        }
    }
}

/** Copies a picked image into the app cache and returns a shrunk copy. */
internal fun copyPicked(ctx: Context, uri: Uri): File? = runCatching {
    // nanoTime in the name keeps each copy distinct, so several picks in a row don't overwrite one
    // another.
    val raw = File(ctx.cacheDir, "pick-raw-${System.nanoTime()}.jpg")
    // If the resolver gives no stream, the non-local return makes copyPicked return null. Any
    // exception from opening or copying is caught by runCatching and also becomes null.
    ctx.contentResolver.openInputStream(uri)?.use { input ->
        FileOutputStream(raw).use { input.copyTo(it) }
    } ?: return null
    // The raw copy goes to shrinkPhoto, and its result is the file returned to the caller.
    shrinkPhoto(ctx, raw)
}.getOrNull()

/** Help row that opens the WhatsApp chat link; also shown on the pending state. */
@Composable
private fun WhatsAppHelp(pc: PriceCheck) {
    // Without a whatsappLink the row isn't composed at all, in both the pending view and the form.
    val wa = pc.whatsappLink ?: return
    val ctx = LocalContext.current
    Row(
        Modifier.fillMaxWidth().background(Color(0xFFE7F8EE), RoundedCornerShape(14.dp))
            .clickable { runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(wa))) } }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("💬", fontSize = 22.sp)
        Column(Modifier.padding(start = 10.dp).weight(1f)) {
            Text("কোনো সমস্যা হলে আমাদের WhatsApp-এ মেসেজ দিন", color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // A null whatsapp number leaves only the tap prompt, after an empty prefix.
            Text("${pc.whatsapp ?: ""} — এখানে চাপ দিন", color = Color(0xFF128C4A), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}
