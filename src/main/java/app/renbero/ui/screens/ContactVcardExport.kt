package app.renbero.ui.screens

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import java.io.File
import java.io.IOException
import java.util.UUID

// The later DM screen's contact export (moved from the parked second copy ui/screens/PeerScreenKt.kt, which
// stays out); the built PeerScreenKt hands on to it.

@Throws(IOException::class)
fun exportContactVcard(context: Context, contact: Uri): File {
    val resolver = context.contentResolver
    // A contact row with no display name keeps this default, so the card always carries an FN
    // line.
    var displayName = "Contact"
    // The query returns null when the provider cannot answer, which leaves identifier null and
    // trips the require below.
    val identifier: String? = resolver.query(contact, arrayOf<String>("_id", "display_name"), null, null, null)?.use { cursor ->
        if (!cursor.moveToFirst()) throw IllegalArgumentException("contact is unavailable")
        // The id is read as a string because it is bound as a selection argument in the phone and
        // email queries.
        val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
        // The name is capped at 120 characters; a null name keeps the default "Contact".
        cursor.getString(cursor.getColumnIndexOrThrow("display_name"))?.take(120)?.let { displayName = it }
        // The block's last value is the id, so identifier is the first row's _id. An empty cursor
        // throws IllegalArgumentException here, not IOException.
        id
    }
    // Like the throw above, this surfaces as IllegalArgumentException, next to the declared
    // IOException from the file write.
    require(identifier != null) { "contact id is unavailable" }
    val phones = ArrayList<String>()
    // Phone rows are matched by the contact id taken above, bound as an argument rather than
    // spliced into the selection.
    resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf<String>("data1"), "contact_id=?", arrayOf<String>(identifier), null)?.use { cursor ->
        while (cursor.moveToNext()) phones += cursor.getString(0).orEmpty()
    }
    val emails = ArrayList<String>()
    // Emails follow the phone rules: matched by the bound contact id, with a null data1 kept as ""
    // until the blank filter drops it.
    resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, arrayOf<String>("data1"), "contact_id=?", arrayOf<String>(identifier), null)?.use { cursor ->
        while (cursor.moveToNext()) emails += cursor.getString(0).orEmpty()
    }
    // vCard 3.0 lines end in CRLF, so every line, including the last, appends "\r\n".
    val vCard = buildString {
        append("BEGIN:VCARD\r\n")
        append("VERSION:3.0\r\n")
        append("FN:").append(displayName.escapeVCardValue()).append("\r\n")
        // Blank numbers are dropped and at most 20 are written, bounding the card size for
        // contacts with many entries.
        phones.filter { !it.isBlank() }.take(20).forEach { phone ->
            append("TEL:").append(phone.escapeVCardValue()).append("\r\n")
        }
        // Emails get the same blank filter and 20-entry cap as phones.
        emails.filter { !it.isBlank() }.take(20).forEach { email ->
            append("EMAIL:").append(email.escapeVCardValue()).append("\r\n")
        }
        append("END:VCARD\r\n")
    }
    // The mkdirs result is not checked; if the directory is missing, the write below throws an
    // IOException.
    val directory = File(context.cacheDir, "external-share").apply { mkdirs() }
    // A random UUID name keeps repeated exports of the same contact from overwriting each other in
    // the shared cache directory.
    return File(directory, "contact-${UUID.randomUUID()}.vcf").apply {
        // The file stays in the cache for the caller to share; nothing here deletes it.
        writeText(vCard, Charsets.UTF_8)
    }
}

/**
 * Backslash is escaped first; doing it later would double the backslashes added for ';' and ','.
 * For example "a;b" becomes "a\;b".
 */
fun String.escapeVCardValue(): String =
    replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
        .replace("\n", "\\n").replace("\r", "")
