/*
 * Wraps content in a centred Box whose modifier chain depends on isTV. On a TV it keeps a local
 * focused flag that drives the border and tint, handles confirm keys itself and remains clickable.
 * Elsewhere only a click is added. An optional FocusRequester goes first in both chains so callers
 * can move focus to the card.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

/**
 * A card that takes D-pad focus on a TV (white border while focused, Enter or centre to click) and
 * is a plain clickable box on touch devices.
 */
@Composable
fun AdaptiveFocusableCard(
    onClick: () -> Unit,
    isTV: Boolean,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // The flag is per card and starts false each time the card enters composition.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    // The requester is placed ahead of focusable() in the chain, so requesting it focuses this
    // card's focus node.
    val base = if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier
    Box(
        modifier = if (isTV) {
            // Sits ahead of focusable() so it observes that node's focus state and switches the
            // border and tint.
            base.onFocusChanged { focused = it.isFocused }
                .onKeyEvent { event ->
                    val enter = event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.NumPadEnter
                    // Enter, D-pad centre and numpad Enter are consumed on both key down and key
                    // up, and onClick runs only on key up. Every other key returns false, so the
                    // D-pad can still move focus away.
                    if (enter && event.type == KeyEventType.KeyUp) { onClick(); true } else enter
                }
                .border(2.dp, if (focused) Color.White else Color.Transparent, shape)
                .background(if (focused) Color.White.copy(alpha = 0.15f) else Color.Transparent, shape)
                .focusable()
                .clickable(onClick = onClick)
        } else {
            // Touch devices get no focus styling and no key handling.
            base.clickable(onClick = onClick)
        },
        contentAlignment = Alignment.Center,
        content = content
    )
}
