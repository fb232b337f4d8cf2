/*
 * Shows a password-confirmed account deletion dialog and a row of two legal-page links. The dialog
 * keeps password, busy and error as remembered state: confirming sets busy, then launches
 * Api.deleteAccount in a coroutine scope tied to the composition. A failure writes error and
 * clears busy, which re-enables both buttons; a success leaves busy set. LegalLinks opens each
 * page through an ACTION_VIEW intent built from a fixed base address.
 */
package com.zalveren.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Api
import kotlinx.coroutines.launch

/**
 * Account deletion dialog. Destructive and irreversible — the password must be
 * entered to confirm. While the request runs the dialog can't be dismissed; on
 * failure the error is shown and the buttons are enabled again.
 */
@Composable
fun DeleteAccountDialog(phone: String, onDismiss: () -> Unit) {
    // These values survive recomposition through remember and start fresh each time the dialog
    // enters composition.
    var password by remember { mutableStateOf("") }
    // While busy is true, back presses, outside taps and both buttons are all ignored, so the
    // dialog cannot be closed mid-request.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // This scope is cancelled when the dialog leaves composition, which also cancels a request
    // that is still running.
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton(
                enabled = !busy && password.isNotEmpty(),
                onClick = {
                    busy = true
                    scope.launch {
                        // runCatching turns any exception into a failure; error then takes the
                        // exception message, or the fallback text when the message is null.
                        runCatching { Api.deleteAccount(phone, password) }
                            .onFailure { error = it.message ?: "মোছা যায়নি"; busy = false }
                    }
                }
            ) {
                Text(if (busy) "মুছছি…" else "মুছে ফেলুন", color = Danger,
                    fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(enabled = !busy, onClick = onDismiss) { Text("বাতিল") } },
        title = { Text("অ্যাকাউন্ট মুছে ফেলুন?", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    "সাথে সাথে লগইন বন্ধ হবে, আর এই নম্বরে আবার নতুন অ্যাকাউন্ট খোলা যাবে। " +
                    "নাম, নম্বর, দোকানের তথ্য, NID ও ভিডিও (প্রতারণা ঠেকাতে) আর আগের অর্ডারের " +
                    "রেকর্ড (হিসাবের জন্য) সর্বোচ্চ ৫ বছর থাকবে, তারপর নিজে থেকেই মুছে যাবে। এই অ্যাকাউন্ট আর ফেরত আনা যাবে না।",
                    color = Muted, fontSize = 14.sp
                )
                // Typing clears any shown error, and an empty password keeps the confirm button
                // disabled.
                Field(password, { password = it; error = null }, hint = "পাসওয়ার্ড দিন",
                    autofocus = true)
                error?.let { Text(it, color = Danger, fontSize = 13.sp) }
            }
        }
    )
}

/** Small links to the privacy policy and terms pages. */
@Composable
fun LegalLinks(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // The path is appended directly to the base, so it must start with a slash, as both callers
    // do.
    fun open(path: String) =
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example$path")))
    Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { open("/privacy") }) { Text("গোপনীয়তা নীতি") }
        Text("·", color = Muted)
        TextButton(onClick = { open("/terms") }) { Text("ব্যবহারের শর্তাবলী") }
    }
}
