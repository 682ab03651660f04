/*
 * Base decoder that serves as both value decoder and element decoder through one instance. Each
 * element-level method ignores its index, calls Intrinsics.e on the descriptor and forwards to the
 * matching value-level method. beginElements and selectDescriptor return this, so nested
 * structures decode through the same object. Subclasses must supply the int, long, short and byte
 * readers, while boolean, char, string, float and double throw a DecodingException unless
 * overridden.
 */
package app.renbero.internal;

import app.decoding.ElementDecoder;
import app.decoding.ValueDecoder;
import app.descriptors.TypeDescriptor;
import app.runtime.Intrinsics;
import app.runtime.KClassLookup;
import app.serialinternal.GeneratedDescriptor;
import app.serialization.DecodingException;
import app.serialization.ValueDeserializer;

public abstract class AbstractTaggedDecoder implements ValueDecoder, ElementDecoder {
    @Override
    public abstract long decodeLong();

    @Override
    public ValueDecoder elementDecoder(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return selectDescriptor(descriptor.elementDescriptor(i));
    }

    @Override
    public boolean decodeBoolean() {
        throwUntypedValueError();
        // throwUntypedValueError always throws, so this line is never reached; it only lets the
        // method compile without a return value.
        throw null;
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public char decodeChar() {
        throwUntypedValueError();
        throw null;
    }

    @Override
    public int decodeIntElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeInt();
    }

    @Override
    public float decodeFloatElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeFloat();
    }

    @Override
    public short decodeShortElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeShort();
    }

    @Override
    public Object decodeElementWith(TypeDescriptor descriptor, int i, ValueDeserializer deserializer, Object previousValue) {
        Intrinsics.e(descriptor, "descriptor");
        Intrinsics.e(deserializer, "deserializer");
        return decodeSerializableValue(deserializer);
    }

    @Override
    public ElementDecoder beginElements(TypeDescriptor descriptor) {
        Intrinsics.e(descriptor, "descriptor");
        return this;
    }

    @Override
    public abstract int decodeInt();

    @Override
    public abstract byte decodeByte();

    @Override
    public double decodeDoubleElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeDouble();
    }

    @Override
    public long decodeLongElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeLong();
    }

    @Override
    public byte decodeByteElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeByte();
    }

    @Override
    public char decodeCharElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeChar();
    }

    @Override
    public void endElements(TypeDescriptor descriptor) {
        Intrinsics.e(descriptor, "descriptor");
    }

    @Override
    public abstract short decodeShort();

    @Override
    public String decodeString() {
        throwUntypedValueError();
        throw null;
    }

    @Override
    public float decodeFloat() {
        throwUntypedValueError();
        throw null;
    }

    @Override
    public boolean decodeBooleanElement(GeneratedDescriptor descriptor, int i) {
        Intrinsics.e(descriptor, "descriptor");
        return decodeBoolean();
    }

    @Override
    public ValueDecoder selectDescriptor(TypeDescriptor descriptor) {
        Intrinsics.e(descriptor, "descriptor");
        return this;
    }

    @Override
    public double decodeDouble() {
        throwUntypedValueError();
        throw null;
    }

    /**
     * Passes this decoder itself to the deserializer, so nested reads run against the same
     * instance.
     */
    public Object decodeSerializableValue(ValueDeserializer deserializer) {
        Intrinsics.e(deserializer, "deserializer");
        return deserializer.deserialize(this);
    }

    /**
     * Builds the message from KClassLookup for the runtime class, so a subclass that leaves a type
     * unread is named in the error.
     */
    public void throwUntypedValueError() {
        throw new DecodingException(KClassLookup.of(getClass()) + " can't retrieve untyped values");
    }
}
