/*
 * Navigates for a provider map when invoked: to a fullscreen GIF route if its gif entry is
 * non-empty, otherwise to special-service categories or provider genres depending on isSpecial.
 */
package com.example.new_sonic

import androidx.navigation.NavController
import java.net.URLEncoder

// Opens a provider: either its intro GIF or, without one, its categories/genres.
internal class OpenProviderAction(
    private val provider: Map<String?, Any?>,
    private val isSpecial: Boolean,
    private val navController: NavController
) : Function0<Unit> {
    override fun invoke() {
        val gif = provider["gif"] as String
        if (gif == "") {
            if (isSpecial) {
                onNavigateToCategories(navController, "special_service", provider)
            } else {
                onNavigateToProviderGenres(navController, provider)
            }
        } else {
            // Both route segments are URL-encoded so slashes in the name or GIF URL cannot split
            // the route; a missing name becomes an empty segment.
            val providerName = URLEncoder.encode(provider["name"] as? String ?: "", "utf-8")
            val gifEncoded = URLEncoder.encode(gif, "utf-8")
            navController.navigate("fullscreen_gif/$gifEncoded/$providerName") {
                launchSingleTop = true
            }
        }
    }
}
