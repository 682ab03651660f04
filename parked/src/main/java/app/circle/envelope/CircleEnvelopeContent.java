/*
 * Immutable pairing of a CircleMessage envelope with its decoded CircleContent. Equality and
 * hashing cover both parts, and toString labels the pair "Record".
 */
package app.circle.envelope;

import app.circle.CircleContent;
import app.circle.CircleMessage;

public final class CircleEnvelopeContent {
    public final CircleMessage envelope;
    public final CircleContent content;

    public CircleEnvelopeContent(CircleMessage envelope, CircleContent content) {
        this.envelope = envelope;
        this.content = content;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CircleEnvelopeContent)) {
            return false;
        }
        CircleEnvelopeContent circleEnvelopeContent = (CircleEnvelopeContent) other;
        if (!I6.m_2.a(this.envelope, circleEnvelopeContent.envelope)) {
            return false;
        }
        if (I6.m_2.a(this.content, circleEnvelopeContent.content)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Envelope hash times 31 plus content hash; for example, envelope 2 and content 5 give 67.
        return this.content.hashCode() + (this.envelope.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Record(envelope=" + this.envelope + ", content=" + this.content + ")";
    }
}
