/*
 * Holds one episode as a title and its source URL.
 */
package com.example.new_sonic

data class EpisodeItem(val title: String, val sourceUrl: String)
