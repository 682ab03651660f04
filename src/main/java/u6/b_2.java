package u6;

/** Kotlin's ListBuilder (the list that buildList fills) under the name the decompiled code uses. */
public final class b_2 extends java.util.ArrayList {
}
