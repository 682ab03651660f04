/*
 * Property reference to ChatItemKey.getKey(), shared through the single $INSTANCE. get casts its
 * receiver to ChatItemKey and returns that item's key.
 */
package app.renbero.ui;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class KeyProperty extends PropertyReference1Impl {
    public static final KeyProperty $INSTANCE=new KeyProperty(ChatItemKey.class,"key","getKey()Ljava/lang/String;",0);
    public KeyProperty(Class owner, String name, String signature, int flags) { super(owner,name,signature,flags); }
    @Override public final Object get(Object receiver) { return ((ChatItemKey)receiver).getKey(); }
}
