/*
 * Builds a titled column of rows from a fixed list of player types and their labels, plus a Cancel
 * button aligned to the end.
 */
package com.example.new_sonic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The body of PlayerSwitchDialog: one row per player, the current one marked; a choice closes it.
@Composable
fun PlayerSwitchDialogContent(
    onPlayerSelected: (PlayerType) -> Unit,
    currentPlayerType: PlayerType,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Select Player", style = MaterialTheme.typography.titleMedium)
        listOf(PlayerType.EXO_PLAYER to "ExoPlayer", PlayerType.VLC_PLAYER to "VLC Player").forEach { (type, label) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The selection is reported before onDismiss, so the caller already has
                        // the new type when the dialog closes; picking the current player still
                        // calls both.
                        onPlayerSelected(type)
                        onDismiss()
                    }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null, so the whole row takes the click and the button only shows the
                // state.
                RadioButton(selected = type == currentPlayerType, onClick = null)
                Text(label, modifier = Modifier.padding(start = 8.dp))
            }
        }
        // Cancel only dismisses; onPlayerSelected is not called.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("Cancel") }
    }
}
