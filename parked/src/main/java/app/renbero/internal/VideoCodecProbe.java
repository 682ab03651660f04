/*
 * Asks the codec lookup for AVC codecs, encoders or decoders as the caller chooses, and reports
 * whether their advertised performance points cover the point built by PerformancePointFactory.
 */
package app.renbero.internal;

import android.media.MediaCodecInfo;

import codec.CodecInfo;
import codec.CodecLookup;
import codec.CodecQueryException;
import codec.CodecSelector;
import collect.ReadOnlyList;
import media.MimeTypeUtil;
import media.TrackFormat;
import media.TrackFormatBuilder;
import video.PerformancePointFactory;

import java.util.List;

public abstract class VideoCodecProbe {

    // Returns 0 when no codec reports performance points, 1 when points exist but none
    // covers the target point, and 2 when the target point is covered.
    public static int probeAvcPerformance(boolean encoder) {
        try {
            TrackFormatBuilder formatBuilder = new TrackFormatBuilder();
            formatBuilder.sampleMimeType = MimeTypeUtil.normalize("video/avc");
            TrackFormat mediaFormat = new TrackFormat(formatBuilder);
            // If normalizing the MIME type gives null, no lookup happens and the result is 0.
            if (mediaFormat.sampleMimeType != null) {
                ReadOnlyList availableCodecs = CodecLookup.getDecoderInfos(
                        CodecSelector.DEFAULT,
                        mediaFormat,
                        encoder,
                        false);
                // Codecs with no capabilities, no video capabilities or no points are skipped; the
                // first codec with a non-empty point list decides the result, and later codecs are
                // never consulted.
                for (int i = 0; i < availableCodecs.size; i++) {
                    if (((CodecInfo) availableCodecs.get(i)).capabilities != null) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = ((CodecInfo) availableCodecs.get(i)).capabilities
                                .getVideoCapabilities();
                        if (videoCapabilities != null) {
                            List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints = videoCapabilities
                                    .getSupportedPerformancePoints();
                            if (supportedPerformancePoints != null
                                    && !supportedPerformancePoints.isEmpty()) {
                                // init runs before create on each use; the target is then checked
                                // against each advertised point until one covers it.
                                PerformancePointFactory.init();
                                MediaCodecInfo.VideoCapabilities.PerformancePoint point = PerformancePointFactory.create();
                                for (int j = 0; j < supportedPerformancePoints.size(); j++) {
                                    if (supportedPerformancePoints.get(j).covers(point)) {
                                        return 2;
                                    }
                                }
                                // A codec that advertises points, none of which covers the target,
                                // yields 1 without looking further.
                                return 1;
                            }
                        }
                    }
                }
            }
        } catch (CodecQueryException e) {
            // Treated as no codec support.
        }
        return 0;
    }
}
