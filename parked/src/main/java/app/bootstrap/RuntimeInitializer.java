/*
 * At class initialization, builds a RuntimeStep around a new RuntimeExecutor and registers it in
 * the shared RuntimeRegistry under the key from ConnectionState. sharedState is a volatile static
 * slot, so a write to it is visible to other threads.
 */
package app.bootstrap;

import app.runtime.RuntimeExecutor;
import app.runtime.RuntimeKey;
import app.runtime.RuntimeRegistry;
import app.runtime.RuntimeStep;
import app.runtime.SharedRuntimeState;

import app.galrabex.ConnectionState;

public abstract class RuntimeInitializer {
    public static volatile SharedRuntimeState sharedState;

    // Registers the runtime step under the connection state's key.
    static {
        RuntimeRegistry registry = RuntimeRegistry.INSTANCE;
        RuntimeKey key = ConnectionState.runtimeKey();

        RuntimeExecutor executor = new RuntimeExecutor(4);
        // getClass() makes a null registry fail with a NullPointerException before any step is
        // built or registered.
        registry.getClass();
        RuntimeStep step = new RuntimeStep(executor, 0);

        registry.handlers.register(key, step);
    }
}
