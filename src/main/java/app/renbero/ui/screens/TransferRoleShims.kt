package app.renbero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.renbero.R

// Compose calls of TransferRoleContent.java that Java cannot reach by name (Dp is a value class,
// material3 Text takes several), and the labels of its three buttons.

fun paddingDp(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)

/**
 * Takes the size as a plain Float of dp; for example, spacedByDp(12f) equals
 * Arrangement.spacedBy(12.dp).
 */
fun spacedByDp(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)

@Composable
fun roleText(text: String, style: TextStyle) = Text(text = text, style = style)

/**
 * Labels are lambdas with a RowScope receiver, so Java can pass them directly as Button content.
 */
val chooseSenderLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.identity_transfer_choose_sender)) }

val chooseReceiverLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.identity_transfer_choose_receiver)) }

val startOverLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.identity_transfer_start_over)) }
