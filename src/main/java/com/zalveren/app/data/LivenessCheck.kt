package com.zalveren.app.data

import kotlin.math.abs

/** Walks through the liveness challenge steps using per-frame face samples. */
class LivenessCheck(private val steps: List<String>) {
    var faceSeen = false
        private set; var oneFace = true
        private set; var turned = false
        private set; var blinked = false
        private set; var stepIndex = 0
        private set

    // blink needs open→closed→open, not a one-off reading
    private var eyesWereOpen = false
    private var eyesClosed = false

    val currentStep: String? get() = steps.getOrNull(stepIndex)
    /**
     * An empty step list is not enough; at least one face must have been seen.
     */
    val done get() = stepIndex >= steps.size && faceSeen

    fun add(s: FaceSample) {
        // Once cleared, oneFace never goes back to true.
        if (s.faces > 1) oneFace = false
        // Frames with no face never move a step forward.
        if (s.faces == 0) return
        faceSeen = true
        // Missing eye data counts as open.
        val minEye = minOf(s.leftEyeOpen ?: 1f, s.rightEyeOpen ?: 1f)

        // After the last step, samples only update the face flags.
        when (currentStep ?: return) {
            "blink" -> if (minEye >= OPEN) { if (eyesClosed) { blinked = true; stepIndex++; eyesClosed = false } else eyesWereOpen = true }
                       else if (minEye <= CLOSED && eyesWereOpen) eyesClosed = true
            "left", "right" -> if (abs(s.yaw) >= TURN_DEGREES) { turned = true; stepIndex++ }
            else -> stepIndex++ // unknown steps are skipped
        }
    }

    /**
     * Built by hand, which works because every field is a boolean.
     */
    fun json() = """{"faceSeen":$faceSeen,"oneFace":$oneFace,"turned":$turned,"blinked":$blinked}"""

    companion object {
        const val TURN_DEGREES = 22f
        const val OPEN = 0.7f    // eye counted open at or above this...
        const val CLOSED = 0.3f  // ...and closed at or below this (hysteresis)

        fun stepLabel(step: String): String = when (step) {
            "blink" -> "চোখের পলক ফেলুন"
            "left" -> "মাথা বাঁয়ে ঘোরান"
            "right" -> "মাথা ডানে ঘোরান"
            else -> step
        }
    }
}
