/*
 * Draws one square, rounded, clickable tile for a subcategory grid: a poster loaded with Coil, a
 * blue gradient over it, and the item name scrolling near the bottom. The tile finds its own
 * position by looking up its subcategory in the full list. Position 0 decides whether it gets the
 * screen's first focus. A tap runs a SubcategoryItemTapAction, which records that position in the
 * shared selectedIndex before calling onSubcategoryTap.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * subcategories is read only through indexOf, which compares maps by equality. With duplicate
 * maps, every copy resolves to the first matching index, and a map missing from the list gives -1.
 */
class SubcategoryCard(
    private val subcategories: List<Map<String, Any>>,
    private val subcategory: Map<String, Any>,
    private val onSubcategoryTap: (Int, String) -> Unit,
    private val itemId: Int,
    private val itemName: String,
    private val firstItemFocus: FocusRequester,
    private val selectedIndex: MutableState<Int>,
    private val posterUrl: String,
    private val scaledFontSize: TextUnit,
) {
    @Composable
    operator fun BoxScope.invoke() {
        val cardModifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(16.dp))
        
        // The tap action is rebuilt only when one of these five keys changes. selectedIndex is not
        // a key, so the action keeps whichever state object it was first built with.
        val onCardClick = remember(subcategories, subcategory, onSubcategoryTap, itemId, itemName) {
            SubcategoryItemTapAction(
                subcategories,
                subcategory,
                onSubcategoryTap,
                itemId,
                itemName,
                selectedIndex
            )
        }
        
        // Only the first card in the grid takes the initial focus requester, chained ahead of the
        // clickable so that it reaches the clickable's focus target
        val finalCardModifier = cardModifier
            .then(
                if (subcategories.indexOf(subcategory) == 0)
                    Modifier.focusRequester(firstItemFocus)
                else Modifier
            )
            .clickable(onClick = onCardClick)
        
        // The outer Box carries the square ratio, the 16dp clip, the optional focus requester and
        // the click handling. The layers inside it are drawn in declaration order.
        Box(
            modifier = finalCardModifier,
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                val context = LocalContext.current
                // If posterUrl fails to load, the request shows empty_category instead. Crop fills
                // the square, trimming the edges of non-square posters.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(posterUrl)
                        .error(R.drawable.empty_category)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                
                // The overlay's alpha rises from 0x44 at the top to 0x81 at the bottom, so the
                // bottom is darkest where the white label sits.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color(0x44154A9A),
                                    Color(0x81071934)
                                )
                            )
                        )
                )
                
                // The label strip is anchored to the bottom edge with 8dp sides and 16dp below.
                // fillMaxWidth gives the marquee a bounded width to scroll within.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(
                            start = 8.dp,
                            top = 0.dp,
                            end = 8.dp,
                            bottom = 16.dp
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // basicMarquee scrolls names wider than the strip, while shorter names stay
                    // centred and still.
                    Text(
                        text = itemName,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .basicMarquee(),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = scaledFontSize,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    )
                }
            }
        }
    }
}
