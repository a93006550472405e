package com.zallevo.codensms

import androidx.compose.ui.graphics.Color

/** The app's colour palette. */
object Pal {
    /**
     * Dark backgrounds, from darkest to the divider line.
     */
    val Bg = Color(0xFF0B0B0D)
    val Surface = Color(0xFF151416)
    val Surface2 = Color(0xFF1E1C1D)
    val Line = Color(0xFF2E2927)

    /**
     * Orange accent shades, from light to dark.
     */
    val GoldHi = Color(0xFFF08A4B)
    val Gold = Color(0xFFDE6117)
    val GoldLo = Color(0xFF8F3A08)
    val GoldText = Color(0xFFE8935C)

    /**
     * Text colours, plus a muted red for destructive actions.
     */
    val TextMain = Color(0xFFEFE5DA)
    val TextDim = Color(0xFF8E8176)
    val Danger = Color(0xFFD0705E)
}
