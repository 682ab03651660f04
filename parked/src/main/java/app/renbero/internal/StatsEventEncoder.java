/*
 * Singleton field operation that writes three fields of a ContactsSyncContext, namely the log
 * event key, event count and inference duration stats, into an object encoder context.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;
import java.io.IOException;

public final class StatsEventEncoder implements app.encoders.FieldOperation {

    public static final StatsEventEncoder INSTANCE;

    public static final app.encoders.FieldDescriptor LOG_EVENT_KEY;

    public static final app.encoders.FieldDescriptor EVENT_COUNT;

    public static final app.encoders.FieldDescriptor INFERENCE_DURATION_STATS;

    static {
        StatsEventEncoder statsEventEncoder = new StatsEventEncoder();
        INSTANCE = statsEventEncoder;
        // Each descriptor pairs a field name with its number, 1, 2 and 3 in declaration order,
        // held in a ContactsLookup annotation map.
        LOG_EVENT_KEY = new app.encoders.FieldDescriptor("logEventKey", BuilderAppends.propertiesOf(BlobChunkReceipt.annotationMap(ContactsLookup.class, new FieldSpec(1))));
        EVENT_COUNT = new app.encoders.FieldDescriptor("eventCount", BuilderAppends.propertiesOf(BlobChunkReceipt.annotationMap(ContactsLookup.class, new FieldSpec(2))));
        INFERENCE_DURATION_STATS = new app.encoders.FieldDescriptor("inferenceDurationStats", BuilderAppends.propertiesOf(BlobChunkReceipt.annotationMap(ContactsLookup.class, new FieldSpec(3))));
    }

    @Override // app.encoders.FieldOperation
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both casts fail with ClassCastException unless obj is a ContactsSyncContext and obj2 an
        // ObjectEncoderContext.
        ContactsSyncContext contactsSyncContext = (ContactsSyncContext) obj;
        app.encoders.ObjectEncoderContext objectEncoderContext = (app.encoders.ObjectEncoderContext) obj2;
        // Writes the fields in number order, one call per descriptor.
        objectEncoderContext.a(LOG_EVENT_KEY, contactsSyncContext.logEventKey);
        objectEncoderContext.a(EVENT_COUNT, contactsSyncContext.eventCount);
        objectEncoderContext.a(INFERENCE_DURATION_STATS, contactsSyncContext.inferenceDurationStats);
    }
}
