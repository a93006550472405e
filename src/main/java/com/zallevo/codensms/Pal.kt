/*
 * Fixed ARGB colours for the dark theme: background, surface and border tones, an accent family in
 * high, base, low and text shades, and text and warning colours.
 */
package com.zallevo.codensms

import androidx.compose.ui.graphics.Color

/** The app's colour palette. */
object Pal {
    val bg = Color(0xFF0B0B0D)
    val surface = Color(0xFF151416)
    val surface2 = Color(0xFF1E1C1D)
    val line = Color(0xFF2E2927)

    val goldHi = Color(0xFFF08A4B)
    val gold = Color(0xFFDE6117)
    val goldLo = Color(0xFF8F3A08)
    val goldText = Color(0xFFE8935C)

    val textMain = Color(0xFFEFE5DA)
    val textDim = Color(0xFF8E8176)
    val danger = Color(0xFFD0705E)
}
