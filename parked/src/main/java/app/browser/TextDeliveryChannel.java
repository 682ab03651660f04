/*
 * Declares a closeable channel that checks readiness by flags, receives and delivers messages,
 * subscribes, drains and sends raw frames.
 */
package app.browser;

import java.io.Closeable;

public interface TextDeliveryChannel extends Closeable {
    boolean isReady(long flags);
    Object receive(long flags, byte[] payload, ReceiveContinuation continuation);
    Object deliver(long flags, IncomingMessage message);
    J8.m_2 subscribe(long flags);
    Object drain(z6.c_2 continuation);

    Object sendFrame(byte[] frame, z6.c_2 continuation);
}
