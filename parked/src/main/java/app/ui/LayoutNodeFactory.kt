/*
 * Each time it is invoked, it builds a new LayoutNodeHolder from the stored arguments and returns
 * its layoutNode. If onDispose is not an Owner, the cast throws.
 */
package app.ui

import android.content.Context
import android.view.View
import androidx.compose.ui.node.Owner
import app.runtime.CompositionParent
import app.state.Action

class LayoutNodeFactory(
	val index: Context,
	val onCreate: (Context) -> View,
	val layoutConfig: CompositionParent,
	val onClick: Action,
	val tag: Int,
	val onDispose: View
) : () -> Any {
	override fun invoke(): Any {
		return LayoutNodeHolder(index, onCreate, layoutConfig, onClick, tag, onDispose as Owner).layoutNode
	}
}
