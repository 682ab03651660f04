/*
 * Enumerates five platform kinds: Android, iOS, macOS, Windows and web.
 */
package app.renbero.shared.core

enum class PlatformKind { ANDROID, IOS, MACOS, WINDOWS, WEB }
