package app.renbero.delivery2;

import java.util.Locale;

import kotlin.text.Regex;
import app.renbero.regex.StringUtils;

/**
 * Peer-id format check: "p2p" followed by digits or by a dash and a lowercase suffix.
 */
public abstract class InterfaceFilter {
    public static final Regex peerIdPattern =
            new Regex("^p2p([0-9]+|-[a-z0-9._-]+)$");

    /**
     * Null gives false. The value is trimmed and lowercased first, so " P2P42 " passes.
     */
    public static boolean isPeerId(String value) {
        return value != null
                && peerIdPattern.matches(
                        StringUtils.trim(value).toString().toLowerCase(Locale.ROOT));
    }
}
