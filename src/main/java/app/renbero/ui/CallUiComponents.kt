@file:JvmName("CallUiComponents")

package app.renbero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A call's main action (answer, decline, hang up), as the later call screen's body in BlobChunkReceipt
 * draws it: a 72 dp round button in [tint] with [icon], its label under it.
 */
@Composable
fun showActionButton(icon: app.core.wrapper.ImageVector, tint: Long, labelResId: Int, onClick: () -> Unit) {
    val label = stringResource(labelResId)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Button(
            onClick = onClick,
            modifier = Modifier.size(72.dp).semantics { contentDescription = label },
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = Color(tint.toULong()), contentColor = Color.White),
            contentPadding = PaddingValues(0.dp),
        ) {
            Icon(icon.vector, contentDescription = null)
        }
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}
