/*
 * Wraps a socket's raw streams in buffered source and sink types that share a SocketCloser per
 * stream. Also recognizes one socket-name AssertionError and hands out cached ServiceInstance
 * objects looked up by name. The cache is a static created on first use and is read only under the
 * class lock.
 */
package app.renbero.internal;

import checks.NullChecks;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Logger;
import shared.CacheMap;
import streams.BufferedIn;
import streams.BufferedOut;
import streams.NetLogger;
import streams.SocketCloser;
import text.StringFunctions;

public abstract class SocketStreams {

    public static CacheMap instanceCache;

    /**
     * Returns true only when the error has a cause and a message, and that message contains
     * "getsockname failed".
     */
    public static final boolean isSocketNameFailure(AssertionError assertionError) {
        Logger logger = NetLogger.logger;
        return (assertionError.getCause() == null || assertionError.getMessage() == null || !StringFunctions.contains(assertionError.getMessage(), "getsockname failed", false)) ? false : true;
    }

    public static final BufferedOut wrapOutputStream(Socket socket) throws IOException {
        Logger logger = NetLogger.logger;
        SocketCloser closer = new SocketCloser(socket);
        OutputStream outputStream = socket.getOutputStream();
        NullChecks.checkValue(outputStream, "getOutputStream(...)");
        // The same closer goes to both layers: the inner buffer around the raw stream and the
        // outer one that is returned.
        BufferedOut sink = new BufferedOut(outputStream, closer);
        return new BufferedOut(closer, sink);
    }

    public static final BufferedIn wrapInputStream(Socket socket) throws IOException {
        Logger logger = NetLogger.logger;
        SocketCloser closer = new SocketCloser(socket);
        InputStream inputStream = socket.getInputStream();
        NullChecks.checkValue(inputStream, "getInputStream(...)");
        // The inner wrapper is built with a first argument of 1 and the outer one with 0, and both
        // share the closer.
        BufferedIn source = new BufferedIn(1, inputStream, closer);
        return new BufferedIn(0, closer, source);
    }

    public static synchronized ServiceInstance getCachedInstance(String str) {
        // Both flag bits are always set, so only a missing name reaches the error path.
        byte flags = (byte) ((byte) (0 | 1) | 2);
        if (flags == 3 && str != null) {
            LoggerOptions options = new LoggerOptions(str, 1);
            ServiceInstance instance;
            // This locks the same monitor that the synchronized method already holds, which Java
            // permits reentrantly.
            synchronized (SocketStreams.class) {
                if (instanceCache == null) {
                    instanceCache = new CacheMap(1);
                }
                // Each call builds a fresh LoggerOptions from the name to use as the lookup key.
                instance = (ServiceInstance) instanceCache.get(options);
            }
            return instance;
        }
        // Since both flags are set, only a null name reaches this point, and it gives "Missing
        // required properties: libraryName".
        StringBuilder builder = new StringBuilder();
        if (str == null) {
            builder.append(" libraryName");
        }
        if ((flags & 1) == 0) {
            builder.append(" enableFirelog");
        }
        if ((flags & 2) == 0) {
            builder.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
    }
}
