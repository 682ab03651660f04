/*
 * Holds audio as a duration in milliseconds and a list of peaks, with value equality over both
 * fields. close is empty, so releasing this resource has no effect.
 */
package app.renbero.ui;

import strings.BuilderAppends;

import java.util.ArrayList;

public final class AudioContent implements ClosableResource {
    public final long durationMs;
    public final ArrayList peaks;

    public AudioContent(long durationMs, ArrayList peaks) {
        this.peaks = peaks;
        this.durationMs = durationMs;
    }

    @Override
    public final void close() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AudioContent) {
            AudioContent audioContent = (AudioContent) obj;
            // Peaks are compared by list equality, so two instances built from different but equal
            // lists are equal.
            if (this.peaks.equals(audioContent.peaks) && this.durationMs == audioContent.durationMs) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines both fields as peaks.hashCode() * 31 + Long.hashCode(durationMs), so objects
        // that are equal under equals hash alike.
        return Long.hashCode(this.durationMs) + (this.peaks.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Audio(peaks=");
        sb.append(this.peaks);
        sb.append(", durationMs=");
        // The result ends with the duration followed by a closing parenthesis.
        return BuilderAppends.appendAndBuild(this.durationMs, ")", sb);
    }
}
