/*
 * Wraps each backend endpoint in a suspend method that funnels into one generic post helper.
 * postObject and postList turn the reply into a map or a list of maps with toMap(), while a few
 * endpoints parse their own shape. Fields whose value is null are left out of the form, so
 * optional arguments such as specialServiceId disappear when absent. Each instance owns its own
 * OkHttpClient, so a caller that remembers one instance reuses its connections.
 */
package com.example.new_sonic

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's backend: every call is a form POST to "$BASE_URL/<endpoint>" with a JSON reply, run on
 * the IO dispatcher. Network errors, non-2xx replies and bad JSON all give the empty result.
 */
@Suppress("UNCHECKED_CAST")
class ApiService(context: Context) {
    /**
     * Endpoints are appended after a '/', so a server_base_url resource ending in '/' would
     * produce a double slash before "api".
     */
    val BASE_URL: String = context.getString(R.string.server_base_url) + "/api"
    /**
     * Every ApiService gets a fresh client with its own connection pool.
     */
    val client: OkHttpClient = OkHttpClient()

    /** Posts the fields and parses the reply with [parse]; any failure gives [empty]. */
    private suspend fun <T> post(endpoint: String, fields: Map<String, Any?>, empty: T, parse: (String) -> T): T =
        withContext(Dispatchers.IO) {
            // The catch also covers exceptions thrown inside parse, such as bad JSON or a failed
            // cast. Those produce the empty result too.
            try {
                val form = FormBody.Builder()
                // null values are skipped. Everything else goes through toString(), so 5 becomes
                // "5" and id lists arrive already comma-joined.
                fields.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
                val request = Request.Builder().url("$BASE_URL/$endpoint").post(form.build()).build()
                // execute() blocks, which is why the whole call runs on Dispatchers.IO. use()
                // closes the response on every path.
                client.newCall(request).execute().use { response ->
                    val body = response.body?.string()
                    // The body is read before the status is checked so a failed reply's body can
                    // be logged. Only a 2xx reply with a body reaches parse.
                    if (response.isSuccessful && body != null) parse(body)
                    else { println("Request $endpoint failed: ${response.code} $body"); empty }
                }
            } catch (e: Exception) {
                println("Error in request $endpoint: $e")
                empty
            }
        }

    /**
     * Object replies become a map; any failure yields an empty map.
     */
    private suspend fun postObject(endpoint: String, fields: Map<String, Any?> = emptyMap()) =
        post(endpoint, fields, emptyMap<String, Any?>()) { JSONObject(it).toMap() }

    /**
     * Each array element must be a JSON object. One non-object element throws, and the whole list
     * comes back empty.
     */
    private suspend fun postList(endpoint: String, fields: Map<String, Any?> = emptyMap()) =
        post(endpoint, fields, emptyList<Map<String, Any?>>()) { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { (array.get(it) as JSONObject).toMap() }
        }

    // Id lists go as one comma-joined field.
    private fun List<Int>.joined() = joinToString(",")

    suspend fun getVersion(): Map<String, Any?> = postObject("version")

    /**
     * The map is sent as given, so the caller chooses the login field names.
     */
    suspend fun loginWithCode(body: Map<String, Any>): Map<String, Any?> = postObject("login", body)

    suspend fun getVpnConfig(version: Int): Map<String, Any?> = postObject("vpn_config", mapOf("version" to version))

    /** The three id lists stay org.json JSONArrays (callers use JSONArray.toIntList()). */
    suspend fun getAllCategoryIds(bouquetIds: List<Int>): Map<String, Any?> =
        post("category_ids", mapOf("bouquet_ids" to bouquetIds.joined()), emptyMap()) { body ->
            val json = JSONObject(body)
            // Values keep their org.json types, so nested arrays stay JSONArray for the caller to
            // convert.
            json.keys().asSequence().associateWith { json.get(it) }
        }

    suspend fun getSpecialServices(): List<Map<String, Any?>> = postList("special_services")

    /**
     * An empty ids list is still sent, as an empty "ids" field. A null specialServiceId omits
     * "special_service".
     */
    suspend fun getCategories(type: String, ids: List<Int>, specialServiceId: Int? = null): List<Map<String, Any?>> =
        postList("categories", mapOf("type" to type, "ids" to ids.joined(), "special_service" to specialServiceId))

    suspend fun getItemsByCategory(type: String, categoryId: Int, specialServiceId: Int? = null): List<Map<String, Any?>> =
        postList("items_by_category", mapOf("type" to type, "category_id" to categoryId, "special_service" to specialServiceId))

    /**
     * The reply is a bare JSON array of genre names.
     */
    suspend fun getProviderGenres(watchProvider: String, type: String): List<String> =
        post("provider_genres", mapOf("watch_provider" to watchProvider, "type" to type), emptyList()) { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { array.getString(it) }
        }

    /**
     * The cast changes only the static type; the maps themselves are returned unchanged.
     */
    suspend fun search(query: String, ids: List<Int>, type: String, page: Int): List<Map<String, Any>> =
        postList("search", mapOf("query" to query, "ids" to ids.joined(), "type" to type, "page" to page))
            as List<Map<String, Any>>

    /**
     * Unlike the other calls, a failure here gives null, so callers can tell a failed request from
     * an empty object. The explicit type argument makes T nullable so null is allowed as the empty
     * value.
     */
    suspend fun getChannelDetails(id: Int): Map<String, Any?>? =
        post<Map<String, Any?>?>("channel_details", mapOf("id" to id), null) { JSONObject(it).toMap() }

    /**
     * The ids list travels as one comma-joined field, e.g. "3,8,12".
     */
    suspend fun getMovieDetails(id: Int, ids: List<Int>): Map<String, Any?> =
        postObject("movie_details", mapOf("id" to id, "ids" to ids.joined()))

    suspend fun getSeriesDetails(id: Int, ids: List<Int>): Map<String, Any?> =
        postObject("series_details", mapOf("id" to id, "ids" to ids.joined()))

    /** Episodes grouped by season name ("Season 1", ...), in the reply's order. */
    suspend fun getEpisodesBySeries(seriesId: Int): Map<String, List<Map<String, Any>>> =
        post("episodes", mapOf("series_id" to seriesId), emptyMap()) { body ->
            val json = JSONObject(body)
            // Keys are ordered by the digits they contain, with digit-free keys counting as 0.
            // "Season 10", "Season 2" and "Specials" therefore come out as Specials, Season 2,
            // Season 10. All digits are joined, so "Part 1 Vol 2" sorts as 12. The LinkedHashMap
            // hands this order to the caller.
            val seasons = LinkedHashMap<String, List<Map<String, Any>>>()
            // org.json's JSONObject does not keep key order, so the seasons are put in by number.
            json.keys().asSequence().sortedBy { it.filter(Char::isDigit).toIntOrNull() ?: 0 }.forEach { key ->
                val array = json.getJSONArray(key)
                // getJSONObject throws on a non-object element, and that empties the whole result.
                seasons[key] = (0 until array.length()).map { array.getJSONObject(it).toMap() as Map<String, Any> }
            }
            seasons
        }

    /**
     * ActorDetailsScreen shows this list directly; an empty list appears as its "No … found"
     * message.
     */
    suspend fun getActorItems(actorId: Int, type: String): List<Map<String, Any?>> =
        postList("actor_items", mapOf("actor_id" to actorId, "type" to type))

    suspend fun getServerUrls(): List<Map<String, Any?>> = postList("urls")
}
