/*
 * Drives peer pairing with a QR code. The mesh engine creates an offer once, shown as a QR bitmap,
 * its short code and a copyable code. The other side's code arrives by camera scan or typed entry,
 * and both go through inspectPairingCode. A parsed candidate swaps the input area for
 * PeerStatusCard, and accepting it confirms in a coroutine. All screen state lives in remembered
 * values, so rejecting only nulls the candidate and returns to input.
 */
package app.renbero.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.PairingCandidate
import app.renbero.mesh.PairingReadiness
import app.renbero.mesh.PairingVerifyResult
import app.renbero.ui.screens.QrCameraPreview
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.launch

/**
 * Pixel width and height of the generated QR bitmap, used for both the ZXing matrix and the pixel
 * buffer; the screen draws it at 240 dp.
 */
private val PAIRING_QR_SIZE = 768
/**
 * Shared full-width modifier for the screen's buttons and text field.
 */
private val MAIN_LAYOUT_MODIFIER = Modifier.fillMaxWidth()

/**
 * Shows a scanned candidate's name, a readiness hint, its verification code and Accept, Reject and
 * Cancel buttons, enabling Accept only for a ready candidate that matches peerHex.
 */
@Composable
fun PeerStatusCard(
  candidate: PairingCandidate,
  peerHex: String,
  onAccept: () -> Unit,
  onBack: () -> Unit,
) {
  // A blank peer hex accepts any candidate; otherwise the candidate has to match it.
  val canAccept = peerHex.isBlank() || candidate.peerHex.equals(peerHex, ignoreCase = true)
  // Any readiness other than READY still shows its hint, but in the error colour and with Accept
  // disabled.
  val isReady = candidate.readiness == PairingReadiness.READY && canAccept
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Text(candidate.displayName, style = MaterialTheme.typography.titleMedium)
    val hint = if (canAccept) {
      stringResource(
        when (candidate.readiness.ordinal) {
          0 -> R.string.pairing_status_ready
          1 -> R.string.pairing_status_self
          2 -> R.string.pairing_status_not_yet_valid
          3 -> R.string.pairing_status_expired
          4 -> R.string.pairing_status_peer_not_seen
          5 -> R.string.pairing_status_announce_unverified
          6 -> R.string.pairing_status_identity_mismatch
          else -> throw NoWhenBranchMatchedException()
        },
      )
    } else {
      // A peer mismatch hides the readiness hint entirely, whatever the readiness is.
      stringResource(R.string.pairing_status_wrong_peer)
    }
    Text(
      hint,
      color = if (isReady) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
    )
    // Example for the grouping below: a code of "ABCDEFGH" is shown as "ABC DEF GH".
    Text(stringResource(R.string.pairing_verification_code), style = MaterialTheme.typography.titleMedium)
    // Verification code shown in groups of three characters.
    Text(
      candidate.sas.chunked(3).joinToString(" "),
      modifier = Modifier.align(Alignment.CenterHorizontally),
      fontFamily = FontFamily.Monospace,
      style = MaterialTheme.typography.headlineMedium,
    )
    Text(stringResource(R.string.pairing_verification_note), style = MaterialTheme.typography.bodySmall)
    Button(onClick = onAccept, modifier = MAIN_LAYOUT_MODIFIER, enabled = isReady) {
      Text(stringResource(R.string.pairing_accept))
    }
    // Reject and Cancel both call onBack, so in the screen either one only clears the candidate
    // and tells the engine nothing.
    OutlinedButton(onClick = onBack, modifier = MAIN_LAYOUT_MODIFIER) {
      Text(stringResource(R.string.pairing_reject))
    }
    TextButton(onClick = onBack, modifier = MAIN_LAYOUT_MODIFIER) {
      Text(stringResource(R.string.pairing_cancel))
    }
  }
}

/**
 * Owns the pairing screen's state; peerHex is passed through to PeerStatusCard, where a blank
 * value accepts any candidate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PeerPairingScreen(peerHex: String, onBack: () -> Unit) {
  val context = LocalContext.current
  val clipboard = LocalClipboardManager.current
  val scope = rememberCoroutineScope()
  val mesh = (context.applicationContext as RenbeRoApp).meshEngine
  // remember keeps one offer for the whole time this screen stays composed, so the QR, the short
  // code and the copied code always match; the timestamp is read only at first composition.
  val offer = remember { mesh.createPairingOffer(System.currentTimeMillis()) }
  // Encoded once from the same offer so the bitmap is not rebuilt on recomposition.
  val qrBitmap = remember { encodeQrBitmap(offer.code) }
  val errorText = remember { mutableStateOf<String?>(null) }
  val candidate = remember { mutableStateOf<PairingCandidate?>(null) }
  val manualEntry = remember { mutableStateOf(false) }
  val manualCode = remember { mutableStateOf("") }
  // Only the starting value comes from the permission check; later changes arrive through the
  // launcher callback below.
  val hasCameraPermission = remember {
    mutableStateOf(
      ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED,
    )
  }
  val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    hasCameraPermission.value = granted
  }
  // Shared by the camera scanner and the manual Submit button. A null from inspectPairingCode
  // shows the invalid-QR error and keeps any earlier candidate; a parsed code replaces the
  // candidate and clears the error.
  val onScanned: (String) -> Unit = { code ->
    val scanned = mesh.inspectPairingCode(code)
    if (scanned != null) {
      candidate.value = scanned
      errorText.value = null
    } else {
      errorText.value = context.getString(R.string.pairing_invalid_qr)
    }
  }
  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text(stringResource(R.string.peer_pairing_title)) },
        navigationIcon = {
          IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
          }
        },
      )
    },
  ) { padding ->
    Column(
      modifier = Modifier
        .padding(padding)
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Image(
        bitmap = qrBitmap.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.size(240.dp).align(Alignment.CenterHorizontally),
      )
      // The code the other phone shows once it has read this QR.
      Text(stringResource(R.string.pairing_compare_sas, offer.sas))
      // Copies the raw offer code, the same text the QR encodes.
      OutlinedButton(
        onClick = { clipboard.setText(AnnotatedString(offer.code)) },
        modifier = MAIN_LAYOUT_MODIFIER,
      ) {
        Text(stringResource(R.string.peer_pairing_copy_code))
      }
      // Only one input area is shown: a pending candidate first, then manual entry, then the
      // scanner if the camera is allowed, otherwise the permission button.
      val current = candidate.value
      if (current != null) {
        PeerStatusCard(
          candidate = current,
          peerHex = peerHex,
          onAccept = {
            scope.launch {
              // This single-argument call resolves to the extension below. Its refusal has no
              // message, so the temporary-error text is shown and the candidate stays for another
              // try.
              runCatching { mesh.confirmPairing(current) }
                .onSuccess { candidate.value = null }
                .onFailure { errorText.value = it.message ?: context.getString(R.string.chat_error_temporary) }
            }
          },
          onBack = { candidate.value = null },
        )
      } else if (manualEntry.value) {
        OutlinedTextField(
          value = manualCode.value,
          onValueChange = { manualCode.value = it },
          modifier = MAIN_LAYOUT_MODIFIER,
          label = { Text(stringResource(R.string.peer_pairing_enter_code)) },
        )
        // The typed text is passed as is, without trimming.
        Button(onClick = { onScanned(manualCode.value) }, modifier = MAIN_LAYOUT_MODIFIER) {
          Text(stringResource(R.string.peer_pairing_submit_code))
        }
      } else if (hasCameraPermission.value) {
        QrCodeScanner(onScanned, Modifier.fillMaxWidth().height(280.dp))
      } else {
        Button(
          onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) },
          modifier = MAIN_LAYOUT_MODIFIER,
        ) {
          Text(stringResource(R.string.pairing_grant_camera))
        }
      }
      // Toggles manual entry; while a candidate is shown the toggle has no visible effect until
      // the candidate is cleared.
      TextButton(onClick = { manualEntry.value = !manualEntry.value }) {
        Text(stringResource(R.string.peer_pairing_enter_code))
      }
      // Stays visible until a later scan succeeds, because accept failures and invalid codes both
      // write here.
      errorText.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
  }
}

@Composable
fun QrCodeScanner(onCode: (String) -> Unit, modifier: Modifier) {
  // CameraX and ML Kit are not in the build: the built camera2 + ZXing reader hands each decoded
  // text to onCode on the main thread.
  QrCameraPreview(onCode, modifier)
}

/**
 * Confirms [candidate] with the short code the user compared; the engine persists the peer as
 * verified. A refusal throws without a message, so the screen shows its retry text.
 */
private fun MeshEngine.confirmPairing(candidate: PairingCandidate) {
  // The three-argument call is the engine's own member, not this extension. Any result other than
  // VERIFIED counts as a refusal.
  if (confirmPairing(candidate.peerHex, candidate.code, candidate.sas) != PairingVerifyResult.VERIFIED) {
    throw IllegalStateException()
  }
}

/**
 * Renders value as a square black-on-white ARGB bitmap whose side is PAIRING_QR_SIZE pixels.
 */
fun encodeQrBitmap(value: String): Bitmap {
  val bits = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, PAIRING_QR_SIZE, PAIRING_QR_SIZE)
  val pixels = IntArray(PAIRING_QR_SIZE * PAIRING_QR_SIZE)
  // The buffer is row-major: the pixel at x = 5, y = 2 goes to index 2 * 768 + 5 = 1541. The
  // matrix is read as bits[x, y].
  for (y in 0 until PAIRING_QR_SIZE) for (x in 0 until PAIRING_QR_SIZE) {
    pixels[y * PAIRING_QR_SIZE + x] = if (bits[x, y]) Color.BLACK else Color.WHITE
  }
  return Bitmap.createBitmap(PAIRING_QR_SIZE, PAIRING_QR_SIZE, Bitmap.Config.ARGB_8888).apply {
    // A stride equal to the width copies the buffer rows back to back with no padding.
    setPixels(pixels, 0, PAIRING_QR_SIZE, 0, 0, PAIRING_QR_SIZE, PAIRING_QR_SIZE)
  }
}
