/*
 * Builds ML Kit model log events and their metadata, and hands each event to a worker-thread
 * executor for delivery. The constructor records the package name and app version and schedules
 * two background tasks; one of them yields the SDK instance id that createLogMetadata reads later.
 * createLogMetadata fills metadata from these fields, from a process-wide language list cached on
 * first use, and from the module version resolved at construction.
 */
package app.galrabex;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import app.concurrent.LoadCallable;
import app.modules.ModuleVersions;
import app.os.LocaleAccessor;
import app.os.LocaleHolder;
import app.pairing.ViewHost;
import app.tasks.Task;

import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.CommonUtils;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.Arrays;
import java.util.HashMap;

public final class MlKitModelLogger {
    /**
     * Shared by all instances and guarded by the class lock in createLogMetadata. Once it is set
     * it is never recomputed, so locale changes after the first call do not show up.
     */
    public static SortOrder cachedLanguageIdentifier = null;
    public static final DeliveredRecord OPTIONAL_MODULES = DeliveredRecord.create(1, new Object[]{"optional-module-barcode", "com.google.android.gms.vision.barcode"}, null);
    public final String appVersion;
    public final Task initTask;
    public final String modelName;
    public final ModelLoggerOptions options;
    public final String packageName;
    public final SharedPrefManager prefManager;
    public final int moduleVersion;
    /**
     * When this task has succeeded, its String result is used as the instance id in preference to
     * prefManager.
     */
    public final Task loadTask;

    public MlKitModelLogger(Context context, SharedPrefManager sharedPrefManager, ModelLoggerOptions modelLoggerOptions) {
        new HashMap();
        new HashMap();
        this.packageName = context.getPackageName();
        this.appVersion = CommonUtils.getAppVersion(context);
        this.prefManager = sharedPrefManager;
        this.options = modelLoggerOptions;
        MlKitInit.initialize();
        this.modelName = "common";
        // Neither task is awaited: the constructor returns while both may still be running.
        this.initTask = MLTaskExecutor.getInstance().scheduleCallable(new LoadCallable(this, 1));
        this.loadTask = MLTaskExecutor.getInstance().scheduleCallable(new PrefManagerCallable(sharedPrefManager, 0));
        DeliveredRecord deliveredRecord = OPTIONAL_MODULES;
        // Resolved once here, and -1 when OPTIONAL_MODULES has no "common" entry.
        this.moduleVersion = deliveredRecord.containsKey("common") ? ModuleVersions.resolveVersion(context, (String) deliveredRecord.get("common"), false) : -1;
    }

    public final void logDownloadFailure(ViewHost viewHost, RemoteModel remoteModel, int errorCode) {
        ModelLogEventBuilder modelLogEventBuilder = ModelLogEvent.builder();
        modelLogEventBuilder.success = false;
        modelLogEventBuilder.bitField |= 1;
        ModelType modelType = remoteModel.getModelType();
        if (modelType == null) {
            // A missing model type fails here, before any event is queued.
            throw new NullPointerException("Null modelType");
        }
        modelLogEventBuilder.modelType = modelType;
        modelLogEventBuilder.status = ModelStatus.FAILED;
        modelLogEventBuilder.eventCode = ModelEventType.DOWNLOAD_FAILED;
        // Only this method sets errorCode, and with it bit 4 of bitField; logModelEvent sets only
        // bit 1, for success.
        modelLogEventBuilder.errorCode = errorCode;
        modelLogEventBuilder.bitField |= 4;
        // build() runs on the caller's thread; only LogRunnable moves to the worker executor.
        MLTaskExecutor.workerThreadExecutor().execute(new LogRunnable(this, viewHost, modelLogEventBuilder.build(), remoteModel, 1));
    }

    public final void logModelEvent(ViewHost viewHost, RemoteModel remoteModel, ModelEventType modelEventType, boolean success, ModelType modelType, ModelStatus modelStatus) {
        ModelLogEventBuilder modelLogEventBuilder = ModelLogEvent.builder();
        modelLogEventBuilder.success = success;
        modelLogEventBuilder.bitField |= 1;
        if (modelType == null) {
            throw new NullPointerException("Null modelType");
        }
        modelLogEventBuilder.modelType = modelType;
        modelLogEventBuilder.eventCode = modelEventType;
        modelLogEventBuilder.status = modelStatus;
        MLTaskExecutor.workerThreadExecutor().execute(new LogRunnable(this, viewHost, modelLogEventBuilder.build(), remoteModel, 1));
    }

    public final LogMetadata createLogMetadata(String logName, String variant) {
        LogMetadata logMetadata = new LogMetadata();
        logMetadata.packageName = this.packageName;
        logMetadata.appVersion = this.appVersion;
        SortOrder build;
        // The class lock makes the first computation run once even when several instances or
        // threads call at the same time; later calls only read the cache.
        synchronized (MlKitModelLogger.class) {
            build = cachedLanguageIdentifier;
            if (build == null) {
                // Reads the device-wide system locales, not those of the app's own configuration.
                LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                LocaleAccessor accessor = new LocaleAccessor(new LocaleHolder(locales));
                Object[] tags = new Object[4];
                int index = 0;
                int count = 0;
                while (index < accessor.adapter.locales.size()) {
                    String languageTagFromLocale = CommonUtils.languageTagFromLocale(accessor.adapter.locales.get(index));
                    // getClass() throws NullPointerException on a null tag, before the tag is
                    // stored.
                    languageTagFromLocale.getClass();
                    int newCount = count + 1;
                    int length = tags.length;
                    // The array starts with 4 slots and grows through ArrayCapacity.grow when a
                    // fifth tag arrives, for example with five system locales.
                    if (length < newCount) {
                        tags = Arrays.copyOf(tags, ArrayCapacity.grow(length, newCount));
                    }
                    tags[count] = languageTagFromLocale;
                    index++;
                    count = newCount;
                }
                // count tells fromArray how many leading slots are filled; slots past it are still
                // null.
                build = ImmutableSequence.fromArray(tags, count);
                cachedLanguageIdentifier = build;
            }
        }
        logMetadata.languages = build;
        logMetadata.enabled = Boolean.TRUE;
        logMetadata.modelName = logName;
        logMetadata.variant = variant;
        // Whenever loadTask does not report success, the id is read from prefManager directly
        // instead.
        logMetadata.instanceId = this.loadTask.isSuccessful() ? (String) this.loadTask.getResult() : this.prefManager.getMlSdkInstanceId();
        logMetadata.eventType = 10;
        logMetadata.moduleVersion = this.moduleVersion;
        return logMetadata;
    }
}
