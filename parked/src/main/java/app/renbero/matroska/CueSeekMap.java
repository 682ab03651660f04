/*
 * Builds a seek table for one track from a SparseArray of per-track CuePoint lists, and answers
 * seek, seekability and duration queries from it. The constructor turns the track's cues into four
 * parallel arrays with one entry per cue: byte length, cluster position, time delta and time. The
 * last kept entry runs to the end of the segment data and to the total duration. Cues at or past
 * that duration are dropped first. getSeekPoints passes requests to the resulting ElementBatch, or
 * answers with the start point when the track had no cues.
 */
package app.renbero.matroska;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

import extractor.ElementBatch;
import extractor.SeekMap;
import extractor.SeekPoint;
import extractor.SeekPoints;

import logging.Logger;

public final class CueSeekMap implements SeekMap
{
    public final SparseArray cuePointsByTrack;
    public final long durationUs;
    public final int trackId;
    public final ElementBatch cueTable;

    public CueSeekMap(SparseArray cuePointsByTrack, long durationUs, int trackId, long fileSize, long segmentOffset)
    {
        this.cuePointsByTrack = cuePointsByTrack;
        this.durationUs = durationUs;
        this.trackId = trackId;
        // A null or empty list leaves cueTable null, and getSeekPoints then offers only the start
        // point.
        List trackCuePoints = (List)cuePointsByTrack.get(trackId);
        ElementBatch table = null;
        if (trackCuePoints != null && !trackCuePoints.isEmpty()) {
            int listSize = trackCuePoints.size();
            int elementCount = listSize;
            int[] lengths = new int[elementCount];
            long[] clusterPositions = new long[elementCount];
            long[] timeDeltas = new long[elementCount];
            long[] timeValues = new long[elementCount];
            int j = 0;
            for (int k = 0; k < elementCount; k++) {
                CuePoint cp = (CuePoint)trackCuePoints.get(k);
                timeValues[k] = cp.timeUs;
                clusterPositions[k] = cp.clusterPosition;
            }
            int last = elementCount - 1;
            // Each entry's length and duration are the gaps to the next cue; the last kept entry
            // is filled in separately below.
            for (j = 0; j < last; j++) {
                int next = j + 1;
                lengths[j] = (int)(clusterPositions[next] - clusterPositions[j]);
                timeDeltas[j] = timeValues[next] - timeValues[j];
            }
            int idxLast = elementCount - 1;
            int i;
            // Skip back over cue points that start at or after the total duration
            for (i = idxLast; i > 0 && timeValues[i] >= durationUs; i--) {
                ;
            }
            // Example: with cue times 0, 2s, 4s and 6s and a 5s duration, the loop stops at i = 2,
            // so that entry spans from its cluster to fileSize + segmentOffset and lasts 1s.
            lengths[i] = (int)(fileSize + segmentOffset - clusterPositions[i]);
            timeDeltas[i] = durationUs - timeValues[i];
            if (i < idxLast) {
                Logger.warn("MatroskaExtractor", "Discarding trailing cue points with timestamps greater than total duration.");
                // Keeps entries 0 to i; values computed earlier for the dropped entries go with
                // them.
                int newSize = i + 1;
                // Copy arrays to discard trailing invalid entries
                lengths = Arrays.copyOf(lengths, newSize);
                clusterPositions = Arrays.copyOf(clusterPositions, newSize);
                timeDeltas = Arrays.copyOf(timeDeltas, newSize);
                timeValues = Arrays.copyOf(timeValues, newSize);
            }
            table = new ElementBatch(lengths, clusterPositions, timeDeltas, timeValues);
        }
        this.cueTable = table;
    }

    @Override
    public final boolean isSeekable() {
        List trackPoints = (List)this.cuePointsByTrack.get(this.trackId);
        return trackPoints != null ? !trackPoints.isEmpty() : false;
    }

    @Override
    public final SeekPoints getSeekPoints(long position) {
        if (this.cueTable != null) {
            return this.cueTable.getSeekPoints(position);
        }
        SeekPoint start = SeekPoint.START;
        return new SeekPoints(start, start);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
