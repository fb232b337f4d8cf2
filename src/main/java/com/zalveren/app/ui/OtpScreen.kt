/*
 * Shows the SMS code form for the customer's phone, with verify, resend and logout actions.
 * Verification calls Api.otpVerify and only reports errors here. The resend countdown is read once
 * from Api.otpWait and counted down by a second effect, and resend is enabled only at zero while
 * no send is running. The wait, info, error and sending values are kept as MutableState holders so
 * otpSendRequest can update them from its coroutine.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Customer
import com.zalveren.app.data.Fmt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Phone check by SMS code; a verified customer moves ZalverenRoot on by itself.
@Composable
fun OtpScreen(customer: Customer) {
    // The typed code, trimmed before it is sent.
    var code by remember { mutableStateOf("") }
    // Set before the request and cleared in finally, so the spinner stops on both success and
    // error.
    var verifying by remember { mutableStateOf(false) }
    val wait = remember { mutableStateOf(0) }   // seconds before a resend is allowed
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so this runs once per entry into composition; any failure gives 0, which
    // enables resend at once.
    LaunchedEffect(Unit) { wait.value = runCatching { Api.otpWait() }.getOrDefault(0) }
    // Each change of wait restarts this effect, so it ticks down one second at a time until 0.
    LaunchedEffect(wait.value) { if (wait.value > 0) { delay(1000); wait.value-- } }

    AuthPage("মোবাইল নম্বর যাচাই", "${customer.phone} নম্বরে পাঠানো কোডটি দিন") {
        // Editing the code clears the last error.
        Field(code, { code = it; error.value = null }, "কোড", Icons.Rounded.Sms, KeyboardType.Number, autofocus = true)
        info.value?.let { Text(it, color = Green, fontSize = 13.sp) }
        error.value?.let { Text(it, color = Danger, fontSize = 13.sp) }
        PrimaryButton("যাচাই করুন", {
            verifying = true; error.value = null; info.value = null
            scope.launch {
                // Only ApiError is caught and shown. A successful verify changes nothing here.
                try { Api.otpVerify(code.trim()) } catch (e: ApiError) { error.value = e.message } finally { verifying = false }
            }
        }, Modifier.fillMaxWidth(), loading = verifying)
        // Resend clears both messages first, so only the outcome of the newest send is shown.
        TextButton(
            {
                // sending is set before launching, which disables the button at once so a quick
                // second tap can't start another send.
                sending.value = true; error.value = null; info.value = null
                scope.launch { otpSendRequest(wait, info, error, sending) }
            },
            Modifier.align(Alignment.CenterHorizontally),
            enabled = wait.value == 0 && !sending.value,
        ) { Text(if (wait.value > 0) "${Fmt.bn(wait.value)} সেকেন্ড পরে আবার কোড পাঠাতে পারবেন" else "আবার কোড পাঠান") }
        // Logout runs in the screen's scope and sets no local state.
        TextButton({ scope.launch { otpLogout() } }, Modifier.align(Alignment.CenterHorizontally)) {
            Text("লগআউট", color = Danger)
        }
    }
}
