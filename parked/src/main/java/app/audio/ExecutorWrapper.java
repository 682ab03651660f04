/*
 * Adapts an ExecutorService to the plain Executor interface by passing each command straight to
 * it, and keeps a ChatoffApi listener as a public field alongside.
 */
package app.audio;

import api.ChatoffApi;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorWrapper implements Executor {

    public final ExecutorService executorService;
    public final ChatoffApi listener;

    public ExecutorWrapper(ExecutorService executorService, ChatoffApi listener) {
        this.executorService = executorService;
        this.listener = listener;
    }

    @Override
    public final void execute(Runnable command) {
        this.executorService.execute(command);
    }
}
