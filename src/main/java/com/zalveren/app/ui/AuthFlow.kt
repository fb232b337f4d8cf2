/*
 * Runs the signed-out part of the app as a three-step switch between onboarding, the login form
 * and the signup form. The step is held with rememberSaveable, so it survives rotation, while each
 * form keeps its own fields, error and busy flag in plain remember. Each form's button sets busy,
 * clears the error and launches loginRequest or submitSignup in the form's coroutine scope,
 * passing the MutableState holders themselves rather than their values. AuthPage gives both forms
 * the same scrolling, inset-aware column.
 */
package com.zalveren.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Session
import kotlinx.coroutines.launch

// ── Signed out: onboarding, log in, sign up. A successful login/signup changes Session.customer and
// ZalverenRoot moves on by itself.
@Composable
fun AuthFlow() {
    // The start depends on Session.onboarded. Once it is set, a new AuthFlow opens at Login, and
    // onboarding only shows while the flag is false.
    var step by rememberSaveable { mutableStateOf(if (Session.onboarded) AuthStep.Login else AuthStep.Intro) }
    // Back is intercepted only on Signup, where it returns to Login. On Intro and Login the
    // handler is disabled, so the press goes to whatever handles back next.
    BackHandler(step == AuthStep.Signup) { step = AuthStep.Login }
    when (step) {
        // The flag is set before the step changes, so a later AuthFlow built from scratch skips
        // the intro.
        AuthStep.Intro -> Onboarding { Session.onboarded = true; step = AuthStep.Login }
        // Each form only gets a callback that switches the step. Neither form changes the step on
        // success, because leaving this flow is driven by Session.customer.
        AuthStep.Login -> LoginForm { step = AuthStep.Signup }
        AuthStep.Signup -> SignupForm { step = AuthStep.Login }
    }
}

/** Scrolling page with a title and a line under it; shared by the sign-in screens. */
@Composable
internal fun AuthPage(title: String, sub: String, content: @Composable ColumnScope.() -> Unit) {
    // The scroll comes first, so the inset, keyboard and 24 dp paddings sit inside the scrolled
    // content. With imePadding, fields covered by the keyboard can still be scrolled into view.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).statusBarsPadding()
            .imePadding().navigationBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Zalveren", color = Green, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(title, color = Ink, style = MaterialTheme.typography.headlineMedium)
        Text(sub, color = Muted)
        // The content runs inside this same Column, so its children share the 14 dp spacing with
        // the title lines.
        content()
    }
}

@Composable
private fun LoginForm(onSignup: () -> Unit) {
    // These use plain remember, so typed text is lost on rotation, unlike the step in AuthFlow.
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    AuthPage("লগইন", "আপনার মোবাইল নম্বর ও পাসওয়ার্ড দিন") {
        // Editing either field clears the error, so a message about the last attempt does not stay
        // under changed input.
        Field(phone.value, { phone.value = it; error.value = null }, "মোবাইল নম্বর", Icons.Rounded.Phone, KeyboardType.Phone)
        Field(password.value, { password.value = it; error.value = null }, "পাসওয়ার্ড", Icons.Rounded.Lock, password = true)
        error.value?.let { Text(it, color = Danger, fontSize = 13.sp) }
        PrimaryButton("লগইন করুন", {
            // busy is set before launching, so the spinner shows at once and PrimaryButton ignores
            // further taps until something sets busy back to false. The scope comes from
            // rememberCoroutineScope, so the request is cancelled if this form leaves the
            // composition.
            busy.value = true; error.value = null
            scope.launch { loginRequest(phone, password, error, busy) }
        }, Modifier.fillMaxWidth(), loading = busy.value)
        TextButton(onSignup, Modifier.align(Alignment.CenterHorizontally)) { Text("নতুন অ্যাকাউন্ট খুলুন") }
    }
}

@Composable
private fun SignupForm(onLogin: () -> Unit) {
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // The default is "shop", so exactly one of the three radios is always selected.
    val buyerType = remember { mutableStateOf("shop") }
    val shopName = remember { mutableStateOf("") }
    val shopAddress = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    AuthPage("নতুন অ্যাকাউন্ট", "তথ্য দিন; দোকান অনুমোদন করলেই কেনাকাটা শুরু করতে পারবেন") {
        Field(name.value, { name.value = it }, "আপনার নাম", Icons.Rounded.Person)
        Field(phone.value, { phone.value = it }, "মোবাইল নম্বর", Icons.Rounded.Phone, KeyboardType.Phone)
        Field(password.value, { password.value = it }, "পাসওয়ার্ড", Icons.Rounded.Lock, password = true)
        Text("আপনি কী হিসেবে কিনবেন?", style = MaterialTheme.typography.titleMedium)
        // The same words as Customer.buyerLabel
        listOf("shop" to "দোকানদার", "reseller" to "অনলাইন রিসেলার", "both" to "দোকানদার ও রিসেলার").forEach { (type, label) ->
            Row(Modifier.fillMaxWidth().clickable { buyerType.value = type }, verticalAlignment = Alignment.CenterVertically) {
                // The Row and the RadioButton both set the type, so tapping the label selects it
                // as well as the circle.
                RadioButton(buyerType.value == type, { buyerType.value = type })
                Text(label, color = Ink)
            }
        }
        Field(shopName.value, { shopName.value = it }, "দোকান / পেজের নাম", Icons.Rounded.Storefront)
        Field(shopAddress.value, { shopAddress.value = it }, "দোকানের ঠিকানা", Icons.Rounded.LocationOn, singleLine = false)
        error.value?.let { Text(it, color = Danger, fontSize = 13.sp) }
        PrimaryButton("অ্যাকাউন্ট খুলুন", {
            busy.value = true; error.value = null
            // Signup has no error-clearing on edit. The error is cleared only here, when a new
            // attempt starts, and the button is guarded by loading in the same way as the login
            // button.
            scope.launch { submitSignup(name, phone, password, buyerType, shopName, shopAddress, error, busy) }
        }, Modifier.fillMaxWidth(), loading = busy.value)
        LegalLinks(Modifier.align(Alignment.CenterHorizontally))
        TextButton(onLogin, Modifier.align(Alignment.CenterHorizontally)) { Text("আগেই অ্যাকাউন্ট আছে? লগইন করুন") }
    }
}
