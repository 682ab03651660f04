/*
 * Value type holding a peer hex id, the encoded bytes of an event and the decoded ChatAction, with
 * equality, hashing and text form over all three fields.
 */
package app.chat;

import app.chat.action.ChatAction;

import app.renbero.internal.DigestMixer;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class StoredEvent {
	public final String peerHex;
	public final byte[] encoded;
	public final ChatAction event;

	public StoredEvent(String peerHex, byte[] encoded, ChatAction event) {
		this.peerHex = peerHex;
		this.encoded = encoded;
		this.event = event;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StoredEvent)) {
			return false;
		}
		StoredEvent other = (StoredEvent) obj;
		String peerHex = other.peerHex;
		if (!Intrinsics.areEqual(this.peerHex, peerHex)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.encoded, other.encoded)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.event, other.event)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		int hash = this.peerHex.hashCode();
		// Mixes peerHex's hash times 31 with the encoded bytes through DigestMixer.mixArrayHash,
		// then adds the event's hash; a null peerHex or event throws.
		int hash2 = DigestMixer.mixArrayHash(hash * 31, 31, this.encoded);
		return this.event.hashCode() + hash2;
	}

	public java.lang.String toString() {
		String peerHex = this.peerHex;
		// Arrays.toString prints the bytes as signed decimal values, for example [1, -2], rather
		// than as hex.
		String bytesString = Arrays.toString(this.encoded);
		ChatAction event = this.event;
		java.lang.StringBuilder builder = new java.lang.StringBuilder("StoredEvent(peerHex=");
		DigestMixer.appendAll(builder, peerHex, ", encoded=", bytesString, ", event=");
		builder.append(event);
		builder.append(")");
		return builder.toString();
	}
}
