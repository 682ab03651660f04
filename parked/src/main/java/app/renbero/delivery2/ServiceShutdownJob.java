/*
 * Coroutine body that starts the mesh while the foreground service is still marked running. On
 * success the app's service state is set active. Any Throwable from start() instead clears running
 * and stops the service. When running is already false it does nothing.
 */
package app.renbero.delivery2;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshForegroundService;

import H6.Function2;

import P5.E7_2;

import T6.CoroutineScope;

import s6.Failure;
import s6.Unit;

import x6.Continuation;

import y6.CoroutineSingletons;

import z6.SuspendLambda;

public final class ServiceShutdownJob extends SuspendLambda implements Function2 {

    public final MeshForegroundService service;
    public final RenbeRoApp app;
    public Object scope;

    public ServiceShutdownJob(RenbeRoApp app, MeshForegroundService service, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.app = app;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The scope is set by create(). Only invokeSuspend reads it.
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        E7_2.b(result);
        if (service.running) {
            Object startResult;
            RenbeRoApp renbeRoApp = app;
            try {
                renbeRoApp.getMesh().start();
                startResult = Unit.INSTANCE;
            } catch (Throwable th) {
                startResult = E7_2.a(th);
            }
            // Keep the service only if the mesh started; otherwise stop it.
            if (!(startResult instanceof Failure)) {
                app.getServiceState().setActive(true);
            } else {
                // running is cleared before stopping so later runs of this job skip the start.
                service.running = false;
                // 1 is the platform's flag for removing the notification along with foreground
                // status.
                service.stopForeground(1);
                service.stopSelf();
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every call builds a fresh job through create and runs its body at once. The result is
        // always Unit.
        ServiceShutdownJob serviceShutdownJob = (ServiceShutdownJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        serviceShutdownJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies app and service into the new instance and records the coroutine scope argument.
        ServiceShutdownJob serviceShutdownJob = new ServiceShutdownJob(app, service, continuation);
        serviceShutdownJob.scope = obj;
        return serviceShutdownJob;
    }
}
