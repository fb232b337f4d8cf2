/*
 * Holds one face reading: face count, yaw and optional eye-open values.
 */
package com.zalveren.app.data

data class FaceSample(
    val faces: Int,
    val yaw: Float,
    val leftEyeOpen: Float?,
    val rightEyeOpen: Float?,
)
