/*
 * Immutable set of five permission flags for message, file, audio, video and push-to-talk.
 * PersonActionMatcher kind 0 reads the flag that matches the action's ordinal once trust is
 * VERIFIED.
 */
package app.sorting;

public final class PeerStatus {
    public final boolean messageAllowed;
    public final boolean fileAllowed;
    public final boolean audioAllowed;
    public final boolean videoAllowed;
    public final boolean pushToTalkAllowed;

    public PeerStatus(
            boolean messageAllowed,
            boolean fileAllowed,
            boolean audioAllowed,
            boolean videoAllowed,
            boolean pushToTalkAllowed) {
        super();
        this.messageAllowed = messageAllowed;
        this.fileAllowed = fileAllowed;
        this.audioAllowed = audioAllowed;
        this.videoAllowed = videoAllowed;
        this.pushToTalkAllowed = pushToTalkAllowed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PeerStatus)) return false;
        PeerStatus that = (PeerStatus) other;
        // All five flags must match; there are no other fields.
        return this.messageAllowed == that.messageAllowed
                && this.fileAllowed == that.fileAllowed
                && this.audioAllowed == that.audioAllowed
                && this.videoAllowed == that.videoAllowed
                && this.pushToTalkAllowed == that.pushToTalkAllowed;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false; example: all false starts at
        // 1237, then 31 * 1237 + 1237 = 39584 after fileAllowed, and so on, with int overflow
        // allowed.
        int result = Boolean.hashCode(this.messageAllowed);
        result = 31 * result + Boolean.hashCode(this.fileAllowed);
        result = 31 * result + Boolean.hashCode(this.audioAllowed);
        result = 31 * result + Boolean.hashCode(this.videoAllowed);
        result = 31 * result + Boolean.hashCode(this.pushToTalkAllowed);
        return result;
    }

    public String toString() {
        return "PersonCapabilityState(" +
                "message=" + this.messageAllowed +
                ", file=" + this.fileAllowed +
                ", audio=" + this.audioAllowed +
                ", video=" + this.videoAllowed +
                ", pushToTalk=" + this.pushToTalkAllowed +
                ")";
    }
}
