/*
 * Defines the item model and converts a server item map into it. Each field is read with a safe
 * cast, so a missing or wrongly typed value becomes null or a default instead of failing.
 */
package com.example.new_sonic

/** A movie or series as the cards and the details screen show it (not ExoPlayer's MediaItem). */
data class MediaItem(
    val id: Int,
    val title: String?,
    val displayName: String?,
    val cover: String?,
    val movieImage: String?,
    val releaseDate: String?,
    val rating: Double?,
    val cast: String?,
    val genre: String?,
    val director: String?,
    val runtime: String?,
    val episodeRuntime: String?,
    val plot: String?,
    val youtubeTrailer: String?,
    val sourceUrl: String?,
    val actors: List<Actor> = emptyList(),
    val similar: List<MediaItem> = emptyList()
)

/** Builds a MediaItem from an item map as the server sends it (see ApiService). */
fun mapToMediaItem(item: Map<String, Any?>): MediaItem {
    /**
     * Cast entries that are not maps are dropped; an actor without a numeric id gets 0, and one
     * without a name gets an empty name.
     */
    val actors = (item["cast"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().map {
        Actor((it["id"] as? Number)?.toInt() ?: 0, it["name"]?.toString() ?: "", it["photo"] as? String, it["character"] as? String)
    }
    val name = item["name"] as? String
    /**
     * An id sent as the string "42" still gives 42, and anything unreadable gives 0. Cover falls
     * back to poster. A runtime of 95.0 gives "95 min". Genres ["Drama", "Crime"] give "Drama,
     * Crime". Similar entries are converted by this same function, recursively.
     */
    return MediaItem(
        id = (item["id"] as? Number)?.toInt() ?: item["id"]?.toString()?.toIntOrNull() ?: 0,
        title = name,
        displayName = name,
        cover = (item["cover"] ?: item["poster"]) as? String,
        movieImage = item["poster"] as? String,
        releaseDate = item["year"]?.toString(),
        rating = (item["rating"] as? Number)?.toDouble(),
        cast = actors.joinToString(", ") { it.name },
        genre = (item["genres"] as? List<*>)?.joinToString(", "),
        director = item["director"] as? String,
        runtime = (item["runtime"] as? Number)?.let { "${it.toInt()} min" },
        episodeRuntime = item["episode_runtime"]?.toString() ?: "",
        plot = item["plot"] as? String,
        youtubeTrailer = item["trailer"] as? String,
        sourceUrl = item["sourceUrl"] as? String,
        actors = actors,
        similar = (item["similar"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().map { mapToMediaItem(it) }
    )
}
