/*
 * Keeps the state of one suspended CircleFileManager.processFileUri call: the resume label, a
 * count, the file URI, the upload state and the circle id.
 */
package app.circle.envelope;

import app.circle.CircleId2;
import android.net.Uri;
import coroutines.SuspendContinuation;
import files.CircleFileManager;
import upload.UploadState;

// Suspend state for CircleFileManager.processFileUri.
public final class CircleFileUriContinuation extends SuspendContinuation {
  public Object result;
  public int resumeLabel;
  public int count;
  public Uri fileUri;
  public UploadState uploadState;
  public CircleId2 circleId;
  public final CircleFileManager suspendFunction;

  public CircleFileUriContinuation(CircleFileManager suspendFunction, SuspendContinuation completion) {
    super(completion);
    this.suspendFunction = suspendFunction;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Flags resumeLabel with its sign bit, then re-enters processFileUri with null arguments, so
    // the call continues from the fields saved here.
    this.resumeLabel |= Integer.MIN_VALUE;
    return this.suspendFunction.processFileUri(null, null, this);
  }
}
