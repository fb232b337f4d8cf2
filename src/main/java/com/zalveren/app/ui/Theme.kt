/*
 * Defines the app's palette, a hero gradient and a card shape, then folds the palette into a light
 * Material 3 color scheme and a typography set that ZalverenTheme applies to its content. The
 * color constants are public so screens can use them directly, while Scheme and Type are private
 * and reach composables only through MaterialTheme.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val Green = Color(0xFF0B6E58)
val GreenDeep = Color(0xFF07503F)
val GreenSoft = Color(0xFFE3F2EC)
val Gold = Color(0xFFF2A93B)
val GoldSoft = Color(0xFFFFF3DD)
val Ink = Color(0xFF16231F)
val Muted = Color(0xFF6B7A75)
val Line = Color(0xFFE6ECE9)
val Bg = Color(0xFFF5F7F4)
val Danger = Color(0xFFD64545)

/**
 * With no offsets given, the gradient spans the drawn area from top-left to bottom-right, lighter
 * green into GreenDeep.
 */
val HeroBrush = Brush.linearGradient(listOf(Color(0xFF0E8A6C), GreenDeep))

val cardShape = RoundedCornerShape(18.dp)

/**
 * Line serves both outline roles; every role not named here keeps the lightColorScheme default.
 */
private val Scheme: ColorScheme = lightColorScheme(
    primary = Green,
    onPrimary = Color.White,
    primaryContainer = GreenSoft,
    onPrimaryContainer = GreenDeep,
    secondary = Gold,
    onSecondary = Ink,
    secondaryContainer = GoldSoft,
    background = Bg,
    surface = Color.White,
    onSurface = Ink,
    onSurfaceVariant = Muted,
    error = Danger,
    outline = Line,
    outlineVariant = Line,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color(0xFFF0F4F2)
)

/**
 * Styles not set here keep Material 3 defaults; labelLarge gives no lineHeight, so it is left
 * unspecified.
 */
private val Type = Typography(
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontSize = 15.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 12.sp, lineHeight = 17.sp),
    labelLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
)

@Composable
fun ZalverenTheme(content: @Composable () -> Unit) {
    // Content is passed straight through, so everything inside reads these colors and styles via
    // MaterialTheme.
    MaterialTheme(colorScheme = Scheme, typography = Type, content = content)
}
