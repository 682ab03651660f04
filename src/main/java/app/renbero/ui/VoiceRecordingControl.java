/*
 * Builds a callback that drives a VoiceRecordingSession from UI controls: kind 0 pauses, kind 2
 * resumes, and kind 1 and any other kind stop. Pause and resume lock the session and change the
 * recorder only when the stage allows it, sending any failure to session.fail. Every branch ends
 * by raising the counter by one, so observers of the counter see each press.
 */
package app.renbero.ui;

import android.media.MediaRecorder;

import app.renbero.media.VoiceRecordingStage;
import app.renbero.speech.VoiceRecorder;
import app.renbero.speech.VoiceRecordingSession;
import app.renbero.trust.CounterState;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class VoiceRecordingControl implements Function0 {
   public final int kind;
   public final VoiceRecordingSession session;
   public final CounterState counter;

   public VoiceRecordingControl(VoiceRecordingSession session, CounterState counter, int kind) {
      this.kind = kind;
      this.session = session;
      this.counter = counter;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0: {
         VoiceRecordingSession session = this.session;
         CounterState counter = this.counter;
         // Locking the session keeps the stage check and the stage change together against other
         // blocks that lock the same session.
         synchronized(session) {
            // Pausing happens only from RECORDING; in any other stage nothing changes except the
            // counter.
            if (session.stage == VoiceRecordingStage.RECORDING) {
               try {
                  VoiceRecorder voiceRecorder = session.voiceRecorder;
                  if (voiceRecorder == null) {
                     // A missing recorder throws here, and the catch below passes it to
                     // session.fail instead of letting it escape.
                     throw new IllegalArgumentException("Required value was null.");
                  }

                  MediaRecorder recorder = voiceRecorder.recorder;
                  if (recorder == null) {
                     throw new IllegalArgumentException("Required value was null.");
                  }

                  recorder.pause();
                  // The elapsed time is saved before the stage becomes PAUSED, so the time
                  // recorded so far is kept while paused.
                  session.accumulatedMillis = session.elapsedMillis();
                  session.stage = VoiceRecordingStage.PAUSED;
               } catch (Exception e) {
                  // Any exception, including the null checks, goes to session.fail; the stage then
                  // stays as fail leaves it.
                  session.fail(e);
               }
            }
         }

         // The counter is raised after the lock is released, on every call, whether or not the
         // pause happened.
         ContentCallbacks.setSelectedIndex(counter, counter.getCount() + 1);
         return Unit.INSTANCE;
      }
      case 1: {
         this.session.stop();
         CounterState counter = this.counter;
         ContentCallbacks.setSelectedIndex(counter, counter.getCount() + 1);
         return Unit.INSTANCE;
      }
      case 2: {
         VoiceRecordingSession session = this.session;
         CounterState counter = this.counter;
         synchronized(session) {
            // Resuming happens only from PAUSED, which mirrors the pause guard.
            if (session.stage == VoiceRecordingStage.PAUSED) {
               try {
                  VoiceRecorder voiceRecorder = session.voiceRecorder;
                  if (voiceRecorder == null) {
                     throw new IllegalArgumentException("Required value was null.");
                  }

                  MediaRecorder recorder = voiceRecorder.recorder;
                  if (recorder == null) {
                     throw new IllegalArgumentException("Required value was null.");
                  }

                  recorder.resume();
                  // The new segment's start is taken from the session clock at resume time.
                  session.segmentStartMillis = ((Number)session.clock.invoke()).longValue();
                  session.stage = VoiceRecordingStage.RECORDING;
               } catch (Exception e) {
                  session.fail(e);
               }
            }
         }

         ContentCallbacks.setSelectedIndex(counter, counter.getCount() + 1);
         return Unit.INSTANCE;
      }
      default: {
         // Identical to kind 1: the session is stopped and the counter is raised.
         this.session.stop();
         CounterState counter = this.counter;
         ContentCallbacks.setSelectedIndex(counter, counter.getCount() + 1);
         return Unit.INSTANCE;
      }
      }
   }
}
