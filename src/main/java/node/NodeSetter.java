package node;

/** A ComposeUiNode setter (a Function2 of node and value) under the name the decompiled code uses. */
public interface NodeSetter extends kotlin.jvm.functions.Function2 {
}
