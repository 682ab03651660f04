package app.renbero.shared.ui

/** Light or dark colours: as the system has it, or fixed. [key] is the stored name. */
enum class AppearancePreference(val key: String) { SYSTEM("system"), LIGHT("light"), DARK("dark") }

/** A base style for the app's text: its font serves while the app font is left at SYSTEM. */
enum class TypographyPreset(val key: String) { SYSTEM("system"), READER("reader"), COMPACT("compact"), MONO("mono") }

/** The typefaces offered for the app's text and for message text. */
enum class TypographyFontFamily(val key: String) {
    /**
     * HUMANIST exists only as a font family and has no matching TypographyPreset.
     */
    SYSTEM("system"), READER("reader"), COMPACT("compact"), MONO("mono"), HUMANIST("humanist")
}

/** Line spacing of the app's text, as a factor of the normal line height. */
enum class TypographyDensity(val key: String, val lineHeight: Float) {
    /**
     * lineHeight scales the normal line height: 0.9f tightens it by 10%, 1.15f loosens it by 15%.
     */
    COMPACT("compact", 0.9f), BALANCED("balanced", 1f), RELAXED("relaxed", 1.15f)
}
