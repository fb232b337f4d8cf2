package com.zalveren.app.data

import android.graphics.BitmapFactory
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.resume

object NidReader {
    /**
     * Reads the PDF417 barcode from the back image, falling back to the
     * front image, and returns the parsed fields with a "read" flag.
     */
    suspend fun barcode(back: File, front: File): JSONObject {
        // Any exception but cancellation yields an object holding only "read" = false, with no
        // empty name, number or dob fields.
        return try {
            val scanner = BarcodeScanning.getClient(
                BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_PDF417)
                    .build()
            )
            // The front image is scanned only when the back gives no value, whether from an
            // undecodable file, a failed scan or no barcode found.
            // The client is closed only after both scans, because the front scan reuses it.
            val raw = try { scan(scanner, back) ?: scan(scanner, front) } finally { scanner.close() }
            val f = NidParse.fromBarcode(raw)
            // "read" is true only when a NID number was parsed. Missing fields become empty
            // strings rather than absent keys.
            JSONObject()
                .put("read", f["nidNumber"] != null)
                .put("nidNumber", f["nidNumber"] ?: "")
                .put("name", f["name"] ?: "")
                .put("dob", f["dob"] ?: "")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { JSONObject().put("read", false) }
    }

    private suspend fun scan(scanner: BarcodeScanner, file: File): String? {
        val bmp = BitmapFactory.decodeFile(file.path) ?: return null
        val barcodes = scanner.process(InputImage.fromBitmap(bmp, 0)).awaitOrNull()
        return barcodes?.firstOrNull()?.rawValue
    }

    /**
     * A failed task resumes with null instead of throwing, so a scan failure falls through to the
     * next image.
     */
    private suspend fun <T> Task<T>.awaitOrNull(): T? = suspendCancellableCoroutine { c ->
        addOnSuccessListener { c.resume(it) }.addOnFailureListener { c.resume(null) }
    }
}
