/*
 * Value pairing a sas with the text of a QR code, compared and hashed by both fields.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

/**
 * This pairs a sas with the QR text. Only qrText is checked for null, so sas may be
 * null.
 */
public final class AndroidAccountPairingOffer {
    public final String sas;

    public final String qrText;

    public AndroidAccountPairingOffer(String sas, String qrText) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(qrText, "qrText");
        this.sas = sas;
        this.qrText = qrText;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAccountPairingOffer)) {
            return false;
        }
        AndroidAccountPairingOffer androidAccountPairingOffer = (AndroidAccountPairingOffer) obj;
        // areEqual lets two offers with a null sas compare equal when their qrText matches.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.sas, androidAccountPairingOffer.sas) && kotlin.jvm.internal.Intrinsics.areEqual(this.qrText, androidAccountPairingOffer.qrText);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // A null sas contributes 0, so with sas null and qrText "a" the hash is 0 * 31 + 97 = 97.
        return this.qrText.hashCode() + ((this.sas == null ? 0 : this.sas.hashCode()) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidAccountPairingOffer(sas=");
        // StringBuilder.append writes the four characters null for a null sas, so toString does
        // not throw.
        sb.append(this.sas);
        sb.append(", qrText=");
        return DigestMixer.finish(sb, this.qrText, ")");
    }
}
