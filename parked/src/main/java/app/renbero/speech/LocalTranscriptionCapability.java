/*
 * Immutable value reporting whether on-device transcription is available, with a status and an
 * engine label. equals, hashCode and toString all cover the three fields.
 */
package app.renbero.speech;

import app.renbero.internal.DigestMixer;

import app.renbero.media.AndroidLocalTranscriptionCapabilityStatus;

public final class LocalTranscriptionCapability {

    public final boolean available;
    public final AndroidLocalTranscriptionCapabilityStatus status;
    public final String engine;

    public LocalTranscriptionCapability(boolean available, AndroidLocalTranscriptionCapabilityStatus status) {
        this.available = available;
        this.status = status;
        // Every instance gets the same label, so in practice only available and status can make
        // two instances differ.
        this.engine = "Android Speech (on-device)";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocalTranscriptionCapability) {
                LocalTranscriptionCapability other = (LocalTranscriptionCapability) obj;
                boolean otherAvailable = other.available;
                if (this.available == otherAvailable && this.status == other.status && this.engine.equals(other.engine)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as ((available * 31 + status) * 31) + engine, matching the field
        // order that equals compares.
        return this.engine.hashCode() + ((this.status.hashCode() + (Boolean.hashCode(this.available) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return DigestMixer.finishToString(new StringBuilder("AndroidLocalTranscriptionCapability(available=").append(this.available)
                .append(", status=").append(this.status).append(", engine="), this.engine, ")");
    }

}
