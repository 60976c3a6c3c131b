/*
 * Sends provider, genre and content type as form fields to the items_by_genre_and_provider
 * endpoint and returns the reply's JSON array as one map per object; errors of any kind yield an
 * empty list.
 */
package com.example.new_sonic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun ApiService.getItemsByGenreAndProvider(
    watchProvider: String,
    genre: String,
    contentType: String
): List<Map<String, Any?>> = withContext(Dispatchers.IO) {
    try {
        val formBody = FormBody.Builder()
            .add("watch_provider", watchProvider)
            .add("genre", genre)
            .add("type", contentType)
            .build()

        val request = Request.Builder()
            .url("$BASE_URL/items_by_genre_and_provider")
            .post(formBody)
            .build()

        // execute blocks the calling thread, hence the IO dispatcher above.
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            // A missing body counts as an empty array, giving an empty list.
            val responseBody = response.body?.string() ?: "[]"
            // A non-object element makes the cast fail, and the catch then empties the whole
            // result.
            val jsonArray = JSONArray(responseBody)
            (0 until jsonArray.length()).map { i ->
                (jsonArray.get(i) as JSONObject).toMap()
            }
        } else {
            println("Failed to fetch items: ${response.code} ${response.body?.string()}")
            emptyList()
        }
    } catch (e: Exception) {
        println("Error fetching items by genre and provider: $e")
        emptyList()
    }
}
