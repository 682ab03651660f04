package app.chat

import org.robolectric.RuntimeEnvironment
import app.renbero.dedup.RecordJournal
import app.renbero.dedup.SecureBlobStore
import app.renbero.start.AppTestRunner
import app.renbero.store.MemoryBlobStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class DraftsStoreTest {
    private val peerA = "0011223344556677"
    private val peerB = "8899aabbccddeeff"

    private fun journal() = RecordJournal(RuntimeEnvironment.getApplication(), "drafts_test", "drafts", 0)

    @Test
    fun draftsMoveFromTheLegacyStoreIntoTheJournalAndSurviveARestart() {
        val legacy = MemoryBlobStore(Drafts.serialize(java.util.TreeMap(mapOf(peerA to "hello"))))
        val drafts = Drafts(SecureBlobStore(journal()) { legacy })
        assertEquals("hello", drafts.getDraft(peerA))
        // After the first read the legacy blob is emptied, so the drafts now live only in the
        // journal.
        assertEquals("", legacy.read())

        drafts.setDraft(peerB, "x".repeat(4000))
        // The reopened store has no legacy source, so both drafts must come back from the journal
        // alone.
        val reopened = Drafts(SecureBlobStore(journal()) { null })
        assertEquals("hello", reopened.getDraft(peerA))
        // Looking the draft up under the uppercased peer id still finds it.
        assertEquals("x".repeat(4000), reopened.getDraft(peerB.uppercase()))
    }
}
