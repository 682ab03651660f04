/*
 * Frame kinds with fixed numbers 0 to 3, returned through getNumber for NumberedEnum.
 */
package app.renbero.internal;

public enum FrameType implements NumberedEnum {
    TYPE_UNKNOWN(0),
    TYPE_THIN(1),
    TYPE_THICK(2),
    TYPE_GMV(3);

    public final int number;

    FrameType(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
