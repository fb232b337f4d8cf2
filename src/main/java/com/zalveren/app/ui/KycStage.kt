/*
 * Drives the identity check for a signed-in customer awaiting approval as a small state machine
 * over KycStage: Intro, Front and Back cameras, Reading, then NotNid or Details, Sending, an
 * optional Selfie camera, and a final reload. The kyc record is fetched by an effect keyed on a
 * reload counter, so each step that finishes increments it to refetch. Every network step goes
 * through attempt, which sets a busy stage, stores a retry and launches in the screen's coroutine
 * scope. Camera stages take the whole screen and return early. The other stages render inside
 * AuthPage, where the order of the when branches decides which panel wins.
 */
package com.zalveren.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Customer
import com.zalveren.app.data.Kyc
import com.zalveren.app.data.NidFields
import com.zalveren.app.data.NidReader
import java.io.File
import kotlinx.coroutines.launch

/**
 * Front, Back and Selfie are full-screen camera stages, Reading and Sending show progress, and the
 * rest choose a panel.
 */
private enum class KycStage { Intro, Front, Back, Reading, NotNid, Details, Selfie, Sending }

// ── Signed in but not approved yet: the customer's details, and the identity check (KYC) when the
// shop asks for one. Approval moves ZalverenRoot on by itself.
@Composable
fun PendingScreen(customer: Customer) {
    // Counter used only as an effect key; any increment, from done, Loadable's retry or
    // kycRecheck, refetches the kyc.
    val kycReload = remember { mutableStateOf(0) }
    // Set before kycRecheck is launched, so repeated taps on the status button start no second
    // check.
    val checking = remember { mutableStateOf(false) }
    var kyc by remember { mutableStateOf<Load<Kyc?>>(Load.Loading) }
    var stage by remember { mutableStateOf(KycStage.Intro) }
    // Front photo held while the back is taken; the Front capture sets it just before moving to
    // Back.
    var front by remember { mutableStateOf<File?>(null) }
    // Fields from the last kycNid reply, replaced by a copy on each edit in the Details panel and
    // sent on confirm.
    var fields by remember { mutableStateOf<NidFields?>(null) }
    // Set by attempt on an ApiError; while non-null, the error box with its retry replaces every
    // later panel.
    var kycError by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableStateOf({}) }
    val scope = rememberCoroutineScope()
    // Setting Loading first makes each reload show the loading state instead of the old kyc.
    LaunchedEffect(kycReload.value) {
        kyc = Load.Loading
        kyc = try { Load.Ready(Api.kyc()) } catch (e: ApiError) { Load.Failed(e.message ?: "") }
    }

    // The flow ends by reloading the kyc, whose status is then shown.
    fun done() { stage = KycStage.Intro; kycReload.value++ }
    // Runs one KYC call while [busy] shows progress; an ApiError is shown with a retry of the same call.
    fun attempt(busy: KycStage, call: suspend () -> Unit) {
        // The retry captures the same busy stage and call, so it repeats the identical request
        // with the same photos or fields.
        stage = busy; kycError = null; retry = { attempt(busy, call) }
        // Only ApiError is caught. On success the call must move the stage itself, through done or
        // a new stage, or the progress panel stays.
        scope.launch { try { call() } catch (e: ApiError) { kycError = e.message ?: "" } }
    }

    // The cameras cover the whole screen.
    if (stage == KycStage.Front || stage == KycStage.Back || stage == KycStage.Selfie) {
        // Closing the selfie camera reloads the kyc, which is still open: the check starts again.
        val close = { if (stage == KycStage.Selfie) done() else { stage = KycStage.Intro } }
        // System back does the same as the camera's close action.
        BackHandler(onBack = close)
        // Keying on stage gives each camera stage its own PhotoCapture state, so the Back capture
        // does not reuse the Front one's.
        key(stage) {
            if (stage == KycStage.Selfie) PhotoCapture(
                "সেলফি", "মুখটা ফ্রেমের মাঝখানে আনুন", true, close, "সেলফি পাঠান", false,
            ) { file -> attempt(KycStage.Sending) { Api.kycSelfie(file); done() } }
            else PhotoCapture(
                if (stage == KycStage.Front) "NID-এর সামনের দিক" else "NID-এর পেছনের দিক",
                "কার্ডটা ফ্রেমের ভেতরে রাখুন, লেখা যেন পরিষ্কার পড়া যায়",
                false, close, "ছবি রাখুন", true,
            ) { file ->
                if (stage == KycStage.Front) { front = file; stage = KycStage.Back } else {
                    val f = front!!
                    attempt(KycStage.Reading) {
                        // Both photos go up together with NidReader.barcode of the back and front
                        // files, back first.
                        val step = Api.kycNid(f, file, NidReader.barcode(file, f))
                        fields = step.fields
                        // isNid is nullable: only an explicit false goes to NotNid, while true or
                        // null both go to Details.
                        stage = if (step.isNid == false) KycStage.NotNid else KycStage.Details
                    }
                }
            }
        }
        // Skips AuthPage so nothing is drawn behind the camera.
        return
    }

    AuthPage("অনুমোদনের অপেক্ষায়", "আপনার অ্যাকাউন্ট খোলা হয়েছে। দোকান অনুমোদন করলেই কেনাকাটা শুরু করতে পারবেন।") {
        Panel {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(customer.name, color = Ink, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                Text(customer.phone, color = Muted)
                Text(customer.buyerLabel, color = Muted)
                customer.shopName?.let { Text(it, color = Muted) }
            }
        }
        Loadable(kyc, { kycReload.value++ }) { k ->
            val fl = fields
            when {
                // A null kyc shows no identity-check panel at all, even when an error is set.
                k == null -> {}
                // After a failed step the stage is still Reading or Sending, so the error has to
                // come before the progress branch.
                kycError != null -> ErrorBox(kycError!!, retry)
                stage == KycStage.Reading || stage == KycStage.Sending -> Panel {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(24.dp), color = Green, strokeWidth = 3.dp)
                        Spacer(Modifier.width(12.dp))
                        Text(if (stage == KycStage.Reading) "NID পড়া হচ্ছে…" else "পাঠানো হচ্ছে…")
                    }
                }
                // Placed before NotNid and Details, so a kyc that cannot be submitted hides the
                // flow; only the "submitted" status gets the waiting heading, and a note replaces
                // the default text.
                !k.canSubmit -> Panel {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(if (k.status == "submitted") "পরিচয় যাচাই চলছে ⏳" else "পরিচয় যাচাই", fontWeight = FontWeight.Bold)
                        Text(k.note ?: "আপনার পাঠানো তথ্য দোকান দেখছে। যাচাই শেষ হলে অ্যাকাউন্ট চালু হবে।", color = Muted, fontSize = 14.sp)
                    }
                }
                stage == KycStage.NotNid -> Panel {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("ছবিটা NID কার্ডের মনে হচ্ছে না", color = Danger, fontWeight = FontWeight.Bold)
                        Text("জাতীয় পরিচয়পত্রের সামনের ও পেছনের দিকের পরিষ্কার ছবি তুলুন।", color = Muted, fontSize = 14.sp)
                        // Restarts at the Front camera; the new front photo replaces the old one.
                        PrimaryButton("আবার ছবি তুলুন", { stage = KycStage.Front }, Modifier.fillMaxWidth())
                    }
                }
                // Without fields this falls through to the intro panel.
                stage == KycStage.Details && fl != null -> Panel {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("তথ্য মিলিয়ে নিন", fontWeight = FontWeight.Bold)
                        Text("NID থেকে পড়া তথ্য ঠিক আছে কি না দেখুন; ভুল থাকলে ঠিক করে দিন।", color = Muted, fontSize = 14.sp)
                        Field(fl.name, { fields = fl.copy(name = it) }, "নাম (NID অনুযায়ী)")
                        Field(fl.nidNumber, { fields = fl.copy(nidNumber = it) }, "NID নম্বর", keyboard = KeyboardType.Number)
                        Field(fl.dob, { fields = fl.copy(dob = it) }, "জন্ম তারিখ")
                        Field(fl.address, { fields = fl.copy(address = it) }, "ঠিকানা", singleLine = false)
                        PrimaryButton("তথ্য নিশ্চিত করুন", {
                            attempt(KycStage.Sending) {
                                // A null reply or any needsSelfie other than true ends the flow
                                // through done; only true opens the selfie camera.
                                if (Api.kycDetails(fl)?.needsSelfie == true) stage = KycStage.Selfie else done()
                            }
                        }, Modifier.fillMaxWidth())
                    }
                }
                else -> Panel {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("পরিচয় যাচাই করুন", fontWeight = FontWeight.Bold)
                        Text("অনুমোদনের জন্য দোকান আপনার পরিচয় যাচাই করতে চায়। যা লাগবে:", color = Muted, fontSize = 14.sp)
                        Text("• জাতীয় পরিচয়পত্রের (NID) সামনের দিকের ছবি", fontSize = 14.sp)
                        Text("• NID-এর পেছনের দিকের ছবি", fontSize = 14.sp)
                        // The selfie line is listed only when the kyc asks for one.
                        if (k.needsSelfie) Text("• আপনার একটা সেলফি", fontSize = 14.sp)
                        k.note?.let { Text(it, color = Danger, fontSize = 14.sp) }
                        PrimaryButton("যাচাই শুরু করুন", { stage = KycStage.Front }, Modifier.fillMaxWidth(), icon = Icons.Rounded.Badge)
                    }
                }
            }
        }
        GhostButton(if (checking.value) "দেখা হচ্ছে…" else "অবস্থা আবার দেখুন", {
            // kycRecheck receives both states; the flag is not cleared here.
            if (!checking.value) { checking.value = true; scope.launch { kycRecheck(kycReload, checking) } }
        }, Modifier.fillMaxWidth())
        // Logout runs in the screen's scope, apart from the KYC flow.
        TextButton({ scope.launch { pendingLogout() } }, Modifier.align(Alignment.CenterHorizontally)) {
            Text("লগআউট", color = Danger)
        }
    }
}
