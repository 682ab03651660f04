/*
 * Abstract type declaring a long timestamp getter plus a descriptor getter and setter.
 */
package app.renbero.internal;

public abstract class TimedMeasurement {
    public abstract long getTimestampMicros();

    public abstract app.metrics.MeasurementDescriptor getDescriptor();

    public abstract void setDescriptor(app.tracing.DescriptorSource descriptorSource);
}
