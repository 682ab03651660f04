/*
 * Stores one string under a single key in EncryptedSharedPreferences with an AES-256-GCM master
 * key. Construction throws IllegalStateException if secure storage cannot be created. Writes use
 * commit, so they block until saved and throw when commit returns false.
 */
package app.renbero.store

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedBlobStore(
    context: Context,
    prefsName: String,
    private val key: String = "blob"
) : MutableBlobStore {
    private val prefs: SharedPreferences

    init {
        prefs = try {
            val masterKey = MasterKey.Builder(context.applicationContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                context.applicationContext,
                prefsName,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // No fallback to unencrypted SharedPreferences.
            throw IllegalStateException("Secure blob storage unavailable: $prefsName", e)
        }
    }

    /**
     * A missing key reads as an empty string.
     */
    override fun read(): String = prefs.getString(key, "").orEmpty()

    override fun write(value: String) {
        check(prefs.edit().putString(key, value).commit()) { "Secure blob commit failed" }
    }

    /**
     * Removes every key in this preferences file, not only the blob key.
     */
    fun clear() {
        check(prefs.edit().clear().commit()) { "Secure blob clear failed" }
    }
}
