package app.renbero.file

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import app.renbero.crypto.IdentityKeys
import app.renbero.dedup.SecureStringMap
import app.renbero.prefs.AppPrefs
import app.renbero.stubs.AndroidKeyStoreStub
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Two app installs in one test process: each gets its own preference files, no-backup and cache
 * directories, and so its own identity, transfer store and chunk vault.
 */
class TwoDevices {
    class Device(tag: String) {
        /**
         * The sandbox prefixes preference names and nests directories by tag, so a and b never
         * share files.
         */
        val context: Context = Sandbox(RuntimeEnvironment.getApplication(), tag)
        val keys: IdentityKeys
        val prefs: AppPrefs = AppPrefs(context)

        init {
            // The identity map is cached per store name for the whole process; each device opens
            // its own.
            SecureStringMap.CACHE.clear()
            keys = IdentityKeys(context)
            // Cleared again so the next device opens its own map rather than this one's cached
            // entry.
            SecureStringMap.CACHE.clear()
        }
    }

    init {
        // Property initializers and init blocks run in textual order, so the keystore stub is
        // installed before either device creates keys.
        AndroidKeyStoreStub.install()
    }

    val a = Device("a")
    val b = Device("b")
}

/** One install's private preference files and directories inside the shared test process. */
class Sandbox(base: Context, private val tag: String) : ContextWrapper(base) {
    /**
     * Returning the sandbox itself keeps code that asks for the application context on the tagged
     * files.
     */
    override fun getApplicationContext(): Context = this
    override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        super.getSharedPreferences("$tag-$name", mode)
    /**
     * Created on demand because the tagged subdirectory does not exist on first use.
     */
    override fun getNoBackupFilesDir(): File = File(super.getNoBackupFilesDir(), tag).apply { mkdirs() }
    override fun getCacheDir(): File = File(super.getCacheDir(), tag).apply { mkdirs() }
    override fun getFilesDir(): File = File(super.getFilesDir(), tag).apply { mkdirs() }
}
