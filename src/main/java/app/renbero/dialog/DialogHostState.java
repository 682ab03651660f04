package app.renbero.dialog;

/** The Activity Result API's launcher (what rememberLauncherForActivityResult gives) under the name the decompiled code uses. */
public abstract class DialogHostState extends androidx.activity.result.ActivityResultLauncher {
}
