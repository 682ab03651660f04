package app.galrabex;

import app.renbero.dedup.RecordReadCheckpoint;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * A journal read checkpoint as records: prefix length, prefix SHA-256 in hex, then the records
 * read from that prefix.
 */
public final class CheckpointCodec {
    private CheckpointCodec() {}

    public static List encode(RecordReadCheckpoint checkpoint) {
        ArrayList out = new ArrayList();
        // The prefix length is written as decimal text so that decode can read it back with
        // parseInt.
        out.add(Integer.toString(checkpoint.prefixBytes));
        out.add(HexFormat.of().formatHex(checkpoint.prefixDigest));
        out.addAll(checkpoint.records);
        return out;
    }

    public static RecordReadCheckpoint decode(List records) {
        // Fewer than two records is no checkpoint. Exactly two is a checkpoint with no records
        // read.
        if (records.size() < 2) return null;
        try {
            int prefixBytes = Integer.parseInt((String) records.get(0));
            byte[] digest = HexFormat.of().parseHex((String) records.get(1));
            // A SHA-256 digest is 32 bytes (64 hex characters). Any other length is rejected.
            if (prefixBytes < 0 || digest.length != 32) return null;
            return new RecordReadCheckpoint(prefixBytes, new ArrayList(records.subList(2, records.size())), digest);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
