package com.zalveren.app.ui

/**
 * Private, so these stages are visible only within this file.
 */
private enum class KycStage { Intro, Front, Back, Reading, NotNid, Details, Selfie, Sending }
