package runtime;

/** Compose's CompositionLocalMap under the name the decompiled code uses (app.renbero.trust.CompositionContext is one). */
public interface CompositionLocalMap {
}
