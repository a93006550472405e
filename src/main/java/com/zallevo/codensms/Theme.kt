/*
 * Defines the app's dark Compose styling: shared gradient brushes, a Material 3 dark colour scheme
 * built from Pal, and reusable modifiers and composables. The top-level brushes are shared by the
 * other pieces: glass() uses GlassFill and GlassBorder, GoldRule uses GoldLineBrush, and a
 * disabled GoldButton uses GlassBorder. CodenTheme sets the MaterialTheme colours. SpacedLabel,
 * GoldRule and GoldButton read Pal directly, so their colours do not depend on that wrapper.
 */
package com.zallevo.codensms

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The stops mirror around goldHi, so the brightest band sits at the horizontal centre and both
 * edges end on goldLo.
 */
val GoldBrush = Brush.horizontalGradient(
    listOf(Pal.goldLo, Pal.gold, Pal.goldHi, Pal.gold, Pal.goldLo)
)

/**
 * Both ends are transparent, so a GoldRule fades out at its left and right edges instead of
 * stopping hard.
 */
val GoldLineBrush = Brush.horizontalGradient(
    listOf(Color.Transparent, Pal.gold, Pal.goldHi, Pal.gold, Color.Transparent)
)

/**
 * glass() paints this over its opaque dark background, so the gradient only tints that base colour
 * from top to bottom.
 */
val GlassFill = Brush.verticalGradient(
    listOf(Color(0x1FFFFFFF), Color(0x08FFFFFF))
)

/**
 * Shared by the rim stroked in glass() and the outline of a disabled GoldButton, so changing it
 * restyles both.
 */
val GlassBorder = Brush.verticalGradient(
    listOf(Color(0x47FFFFFF), Color(0x1ADE6117))
)

/**
 * A smoked-glass panel in one modifier: casts a soft black depth shadow,
 * clips, lays a dark translucent fill + faint top highlight, and strokes
 * a luminous rim.
 */
fun Modifier.glass(
    shape: Shape = RoundedCornerShape(14.dp),
    elevation: Dp = 6.dp
): Modifier = this
    .shadow(
        elevation = elevation,
        shape = shape,
        ambientColor = Color.Black,
        spotColor = Color.Black
    )
    .clip(shape)
    .background(Color(0xE6141315))
    .background(GlassFill)
    .border(1.dp, GlassBorder, shape)

val HighlightBorder = Brush.verticalGradient(
    listOf(Color(0x80FFFFFF), Color(0x00FFFFFF))
)

// Top sheen - a light struck along the upper edge that fades out at the
// middle, with a faint shade toward the bottom.
val Sheen = Brush.verticalGradient(
    0.0f to Color(0x59FFFFFF),
    0.5f to Color(0x14FFFFFF),
    0.5f to Color.Transparent,
    1.0f to Color(0x24000000)
)

/**
 * Only two stops are given, so below the 0.55 mark the brush holds its last, fully transparent
 * colour and leaves the lower part of the area unpainted.
 */
val CardSheen = Brush.verticalGradient(
    0.0f to Color(0x2EFFFFFF),
    0.55f to Color(0x00FFFFFF)
)

// The in-app backdrop: the plain background lifted by two large, soft
// glows (top-right + bottom-left).
fun Modifier.appBackground(): Modifier = background(Pal.bg).drawBehind {
    // Top-right glow
    drawRect(
        brush = Brush.radialGradient(
            listOf(Color(0x40DE6117), Color.Transparent),
            center = Offset(size.width * 0.9f, 0f),
            radius = size.width
        )
    )
    // Bottom-left glow
    drawRect(
        brush = Brush.radialGradient(
            listOf(Color(0x288F3A08), Color.Transparent),
            center = Offset(0f, size.height * 0.95f),
            radius = size.width * 0.9f
        )
    )
}

/**
 * Wrap the UI in this so Material components pick up the Pal colours instead of the library
 * defaults.
 */
@Composable
fun CodenTheme(content: @Composable () -> Unit) {
    // Only these roles are set, and every other role keeps darkColorScheme's default value.
    val scheme = darkColorScheme(
        primary = Pal.gold,
        onPrimary = Pal.bg,
        background = Pal.bg,
        onBackground = Pal.textMain,
        surface = Pal.surface,
        onSurface = Pal.textMain,
        surfaceVariant = Pal.surface2,
        outline = Pal.line,
        surfaceContainer = Pal.surface2
    )
    MaterialTheme(colorScheme = scheme, content = content)
}

/** Small tracked-out uppercase label. */
@Composable
fun SpacedLabel(text: String, modifier: Modifier = Modifier, color: Color = Pal.textDim) {
    // The text is uppercased here, so callers may pass any case and the label still renders in
    // capitals.
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 3.sp
    )
}

/** A 1dp gold gradient rule used as a section divider. */
@Composable
fun GoldRule(modifier: Modifier = Modifier) =
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(GoldLineBrush)
    )

/**
 * The enabled flag switches the fill, the outline, the text colour and clickability together, so a
 * disabled button shows the surface2 style and ignores taps.
 */
@Composable
fun GoldButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val shape = RoundedCornerShape(14.dp)
    // clip comes before background and clickable, so the fill and the press ripple both follow the
    // rounded shape. The border is added only when disabled, since the gold fill already marks the
    // enabled button.
    Box(
        modifier = modifier
            .height(54.dp)
            .clip(shape)
            .background(if (enabled) Pal.gold else Pal.surface2)
            .then(if (enabled) Modifier else Modifier.border(1.dp, GlassBorder, shape))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text.uppercase(),
            color = if (enabled) Pal.bg else Pal.textDim,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 3.sp
        )
    }
}
