package node;

/** Compose's node factory (ComposeUiNode.Constructor, a Function0) under the name the decompiled code uses. */
public interface LayoutNode extends kotlin.jvm.functions.Function0 {
}
