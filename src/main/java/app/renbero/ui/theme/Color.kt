package app.renbero.ui.theme

import androidx.compose.ui.graphics.Color

// The app's dark palette, named as the screens use it.

/** Page background. */
val Ink = Color(0xFF0E1116)

/** Raised surface (cards, headers). */
val Panel = Color(0xFF171C24)

/** Second surface tone: gradients' end, secondary buttons. */
val PanelAlt = Color(0xFF222A35)

/** Secondary text. */
val Muted = Color(0xFF8A94A6)

/** Primary text on the dark surfaces. */
val Text = Color(0xFFE8ECF2)

/** Verified / delivered / online. */
val GoodGreen = Color(0xFF2FBF71)

/** Errors, blocked. */
val ErrorRed = Color(0xFFE5484D)

/** Accent of buttons and links. */
val Accent = Color(0xFF4F8CFF)
