@file:JvmName("MaterialCalls")

package B0

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.TextButton
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/*
 * Material3 composables for the decompiled code's adapters in this package (Java can't call their
 * compiled names): each takes every value given, in the packed forms that code holds them in.
 */

/** TextUnit from its packed form: the unit in bits 32-39 (1 sp, 2 em), the value's float bits below */
internal fun textUnit(packed: Long): TextUnit = when (packed and 0xFF00000000L) {
    // The low 32 bits hold the float. For example, 0x13F800000 is unit 1 with bits 0x3F800000, so
    // 1.0.sp. Any unit byte but 1 or 2, including 0, gives Unspecified.
    0x100000000L -> Float.fromBits(packed.toInt()).sp
    0x200000000L -> Float.fromBits(packed.toInt()).em
    else -> TextUnit.Unspecified
}

/** TextOverflow from its int form (1 Clip, 2 Ellipsis, 3 Visible) */
internal fun textOverflow(value: Int): TextOverflow = when (value) {
    // Any other value, 1 included, gives Clip.
    2 -> TextOverflow.Ellipsis
    3 -> TextOverflow.Visible
    else -> TextOverflow.Clip
}

/**
 * material3 Text. A bit of defaults set for a parameter (by its place in Text's full list: 1 modifier,
 * 2 color, 3 fontSize, 5 fontWeight, 6 fontFamily, 7 letterSpacing, 8 textDecoration, 10 lineHeight,
 * 11 overflow, 12 softWrap, 13 maxLines, 14 minLines, 16 style) takes Text's default for it.
 */
@Composable
fun text(
    text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, fontFamily: FontFamily?,
    letterSpacing: Long, textDecoration: TextDecoration?, lineHeight: Long, overflow: Int, softWrap: Boolean,
    maxLines: Int, minLines: Int, style: TextStyle?, defaults: Int,
) {
    // A clear bit means the argument was given. For example, defaults = 4 sets bit 2, so color
    // becomes Unspecified while the rest are used.
    fun given(bit: Int) = defaults and (1 shl bit) == 0
    // The arguments at places 4, 9 and 15 are always null, whatever the bits say. A modifier or
    // style that is given but null also falls back to the default.
    Text(
        text,
        if (given(1) && modifier != null) modifier else Modifier,
        if (given(2)) Color(color.toULong()) else Color.Unspecified,
        if (given(3)) textUnit(fontSize) else TextUnit.Unspecified,
        null,
        if (given(5)) fontWeight else null,
        if (given(6)) fontFamily else null,
        if (given(7)) textUnit(letterSpacing) else TextUnit.Unspecified,
        if (given(8)) textDecoration else null,
        null,
        if (given(10)) textUnit(lineHeight) else TextUnit.Unspecified,
        if (given(11)) textOverflow(overflow) else TextOverflow.Clip,
        if (given(12)) softWrap else true,
        if (given(13)) maxLines else Int.MAX_VALUE,
        if (given(14)) minLines else 1,
        null,
        if (given(16) && style != null) style else LocalTextStyle.current,
    )
}

/** A decompiled column content block (scope, composer, changed flags), given the scope and composer in the forms it takes */
@Composable
internal fun ColumnScope.columnContent(content: Any) {
    // Captured here because inside the object expression, this names the new object and not the
    // column scope.
    val scope = this
    // The changed flags are 0, and the scope object hands every ColumnScope call to the real
    // scope.
    @Suppress("UNCHECKED_CAST")
    (content as Function3<Any?, Any?, Any?, Any?>).invoke(object : m0.w, ColumnScope by scope {}, E0.o_2.of(currentComposer), 0)
}

/**
 * material3 Card(modifier, shape, colors, elevation, content). A bit of defaults set for a parameter
 * (by its place in Card's full list: 0 modifier, 1 shape, 2 colors, 3 elevation, 4 border) takes
 * Card's default for it.
 */
@Composable
fun card(modifier: Modifier?, shape: Shape?, colors: CardColors?, elevation: CardElevation?, content: Any, defaults: Int) {
    // Card's bits start at 0 for the modifier, one place lower than in text, where place 0 is the
    // text itself. The border is always null.
    fun given(bit: Int) = defaults and (1 shl bit) == 0
    Card(
        if (given(0) && modifier != null) modifier else Modifier,
        if (given(1) && shape != null) shape else CardDefaults.shape,
        if (given(2) && colors != null) colors else CardDefaults.cardColors(),
        if (given(3) && elevation != null) elevation else CardDefaults.cardElevation(),
        null as BorderStroke?,
    ) { columnContent(content) }
}

/** A decompiled row content block (scope, composer, changed flags), given the scope and composer in the forms it takes */
@Composable
internal fun RowScope.rowContent(content: Any) {
    // Captured for the same reason as in columnContent: inside the object, this would be the
    // object.
    val scope = this
    @Suppress("UNCHECKED_CAST")
    (content as Function3<Any?, Any?, Any?, Any?>).invoke(object : m0.V_2, foundation.ButtonScope, layout.ButtonScope, RowScope by scope {}, E0.o_2.of(currentComposer), 0)
}

/** A decompiled content block (composer, changed flags), given the composer in the form it takes */
@Composable
internal fun plainContent(content: Any) {
    // There is no scope here: the block takes only the composer and the changed flags, which are
    // 0.
    @Suppress("UNCHECKED_CAST")
    (content as Function2<Any?, Any?, Any?>).invoke(E0.o_2.of(currentComposer), 0)
}

/**
 * The material3 button kind (0 Button, 1 TextButton, 2 OutlinedButton) with onClick, modifier,
 * enabled and content; a bit of defaults set (1 modifier, 2 enabled) takes the button's default, and
 * the other parameters keep theirs.
 */
@Composable
fun button(kind: Int, onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, content: Any, defaults: Int) {
    // Masks 2 and 4 are bits 1 and 2. For example, defaults = 6 gives Modifier and an enabled
    // button, whatever enabled holds.
    val mod = if (defaults and 2 == 0 && modifier != null) modifier else Modifier
    val on = defaults and 4 != 0 || enabled
    when (kind) {
        // Any kind but 1 or 2 falls to Button.
        1 -> TextButton(onClick, mod, on) { rowContent(content) }
        2 -> OutlinedButton(onClick, mod, on) { rowContent(content) }
        else -> Button(onClick, mod, on) { rowContent(content) }
    }
}

/** material3 IconButton(onClick, modifier, enabled, content); a bit of defaults set (1 modifier, 2 enabled) takes its default */
@Composable
fun iconButton(onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, content: Any, defaults: Int) {
    // These are the same masks as in button: 2 drops the modifier, and 4 forces enabled to true.
    IconButton(onClick, if (defaults and 2 == 0 && modifier != null) modifier else Modifier, defaults and 4 != 0 || enabled) {
        plainContent(content)
    }
}

/** material3 HorizontalDivider(modifier, thickness in dp, color); a bit of defaults set (1, 2, 4) takes its default */
@Composable
fun divider(modifier: Modifier?, thickness: Float, color: Long, defaults: Int) {
    // Here the modifier is mask 1, not 2. Only when both thickness and colour are defaulted (mask
    // 6) does the short overload run; otherwise each one falls back to DividerDefaults on its own.
    if (defaults and 6 == 6) {
        HorizontalDivider(if (defaults and 1 == 0 && modifier != null) modifier else Modifier)
    } else {
        HorizontalDivider(
            if (defaults and 1 == 0 && modifier != null) modifier else Modifier,
            if (defaults and 2 == 0) Dp(thickness) else androidx.compose.material3.DividerDefaults.Thickness,
            if (defaults and 4 == 0) Color(color.toULong()) else androidx.compose.material3.DividerDefaults.color,
        )
    }
}

/** material3 Icon(imageVector, contentDescription, modifier, tint); a bit of defaults set (4 modifier, 8 tint) takes its default */
@Composable
fun icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier?, tint: Long, defaults: Int) {
    // Masks 4 and 8 are bits 2 and 3, the places of modifier and tint after imageVector and
    // contentDescription. A defaulted tint takes LocalContentColor.current.
    Icon(
        imageVector,
        contentDescription,
        if (defaults and 4 == 0 && modifier != null) modifier else Modifier,
        if (defaults and 8 == 0) Color(tint.toULong()) else LocalContentColor.current,
    )
}

/**
 * material3 Button(onClick, modifier, enabled, shape, colors, contentPadding, content). A bit of defaults set
 * for a parameter (by its place in Button's list: 1 modifier, 2 enabled, 3 shape, 4 colors, 7 contentPadding)
 * takes Button's default for it; its elevation, border and interaction source keep theirs.
 */
@Composable
fun filledButton(
    onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, shape: Shape?, colors: ButtonColors?, contentPadding: PaddingValues?,
    content: Any, defaults: Int,
) {
    // Bit 2 set forces enabled to true. The elevation is always buttonElevation() and the border
    // is always null, whatever the caller passed.
    fun given(bit: Int) = defaults and (1 shl bit) == 0
    Button(
        onClick,
        if (given(1) && modifier != null) modifier else Modifier,
        !given(2) || enabled,
        if (given(3) && shape != null) shape else ButtonDefaults.shape,
        if (given(4) && colors != null) colors else ButtonDefaults.buttonColors(),
        ButtonDefaults.buttonElevation(),
        null,
        if (given(7) && contentPadding != null) contentPadding else ButtonDefaults.ContentPadding,
    ) { rowContent(content) }
}

/**
 * material3 Surface(modifier, shape, color, contentColor, tonalElevation, shadowElevation, content), the
 * colours packed and the elevations in dp. A bit of defaults set for a parameter (by its place in Surface's
 * list: 0 modifier, 1 shape, 2 color, 3 contentColor, 4 tonalElevation, 5 shadowElevation) takes Surface's
 * default for it; it has no border.
 */
@Composable
fun surface(
    modifier: Modifier?, shape: Shape?, color: Long, contentColor: Long, tonalElevation: Float, shadowElevation: Float, content: Any,
    defaults: Int,
) {
    fun given(bit: Int) = defaults and (1 shl bit) == 0
    // Worked out first so that a defaulted contentColor is matched to the colour actually used,
    // not to the theme's surface.
    val surfaceColor = if (given(2)) Color(color.toULong()) else MaterialTheme.colorScheme.surface
    // The defaults here are RectangleShape and 0.dp for both elevations; the border is always
    // null.
    Surface(
        if (given(0) && modifier != null) modifier else Modifier,
        if (given(1) && shape != null) shape else RectangleShape,
        surfaceColor,
        if (given(3)) Color(contentColor.toULong()) else contentColorFor(surfaceColor),
        if (given(4)) Dp(tonalElevation) else 0.dp,
        if (given(5)) Dp(shadowElevation) else 0.dp,
        null,
    ) { plainContent(content) }
}

/** StrokeCap from its int form (0 Butt, 1 Round, 2 Square) */
internal fun strokeCapOf(value: Int): StrokeCap = when (value) {
    // Any other value gives Butt.
    1 -> StrokeCap.Round
    2 -> StrokeCap.Square
    else -> StrokeCap.Butt
}

/**
 * material3 CircularProgressIndicator(modifier, color, strokeWidth in dp, trackColor, strokeCap), the
 * indeterminate one; a bit of defaults set (0 modifier, 1 color, 2 strokeWidth, 3 trackColor,
 * 4 strokeCap) takes its default.
 */
@Composable
fun circularProgress(modifier: Modifier?, color: Long, strokeWidth: Float, trackColor: Long, strokeCap: Int, defaults: Int) {
    fun given(bit: Int) = defaults and (1 shl bit) == 0
    // Each default is the indeterminate one from ProgressIndicatorDefaults, matching the
    // indeterminate indicator this draws.
    CircularProgressIndicator(
        if (given(0) && modifier != null) modifier else Modifier,
        if (given(1)) Color(color.toULong()) else ProgressIndicatorDefaults.circularColor,
        if (given(2)) Dp(strokeWidth) else ProgressIndicatorDefaults.CircularStrokeWidth,
        if (given(3)) Color(trackColor.toULong()) else ProgressIndicatorDefaults.circularIndeterminateTrackColor,
        if (given(4)) strokeCapOf(strokeCap) else ProgressIndicatorDefaults.CircularIndeterminateStrokeCap,
    )
}
