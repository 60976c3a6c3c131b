// Stand-in for androidx.tv:tv-material's Icon and IconButton (that library is not served here):
// plain Compose versions with only the parameters the app calls.
package androidx.tv.material3

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role

// Draws the painter, tinted when a tint is given.
@Composable
fun Icon(painter: Painter, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
    Image(painter, contentDescription, modifier, colorFilter = if (tint.isSpecified) ColorFilter.tint(tint) else null)
}

@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
    Icon(rememberVectorPainter(imageVector), contentDescription, modifier, tint)
}

// A clickable (and so focusable) box around its content.
@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    Box(modifier.clickable(role = Role.Button, onClick = onClick), contentAlignment = Alignment.Center, content = content)
}
