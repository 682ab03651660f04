package snapshots;

/** Compose's SnapshotStateList (a MutableList) under the name the decompiled code uses. */
public interface ItemList extends java.util.List {
}
