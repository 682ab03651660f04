package O0;

/** Compose's SnapshotStateList (a MutableList) under the name the decompiled code uses. */
public interface s_2 extends java.util.List {
}
