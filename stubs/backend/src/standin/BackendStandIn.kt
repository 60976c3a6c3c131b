// Stand-in for the app's backend: a small HTTP server (JDK HttpServer) that answers every request
// ApiService makes from the catalogue in stubs/backend/catalogue.json and serves the media under
// stubs/backend/static. Its login refuses every activation code (the licence check is never granted).
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BackendStandIn {
    private const val PAGE_SIZE = 10
    private val TYPES = setOf("movies", "series", "channels")
    private val MEDIA_KEYS = setOf("poster", "sourceUrl", "logo", "gif", "photo", "url")

    /** Project-relative home of the stand-in: its catalogue and static files. */
    private val dir get() = File(System.getProperty("standin.dir", "stubs/backend"))
    private fun catalogue(): JsonObject = JsonParser.parseString(File(dir, "catalogue.json").readText()).asJsonObject

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private lateinit var data: JsonObject
    private lateinit var version: String
    private lateinit var base: String

    /** Starts (or restarts) the server on 127.0.0.1:[port]; [version] overrides the catalogue's version. */
    @Synchronized
    fun start(port: Int = 8089, version: String = catalogue()["version"].asString) {
        stop()
        data = catalogue()
        this.version = version
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        base = "http://127.0.0.1:${http.address.port}"
        http.createContext("/api/") { ex -> handle(ex) { api(ex) } }
        http.createContext("/static/") { ex -> handle(ex) { static(ex) } }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.executor = executor
        http.start()
        server = http
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val opt = args.toList().chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] }
        val port = opt["--port"]?.toInt() ?: 8089
        if ("--version" in opt) start(port, opt.getValue("--version")) else start(port)
        println("Backend stand-in listening on $base (version $version)")
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        Thread.currentThread().join()
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange, body: () -> Unit) {
        try {
            body()
        } catch (e: HttpError) {
            reply(ex, e.code, JsonObject().apply { addProperty("error", e.message) })
        } catch (e: Exception) {
            reply(ex, 500, JsonObject().apply { addProperty("error", e.toString()) })
        } finally {
            ex.close()
        }
    }

    private fun reply(ex: HttpExchange, code: Int, json: JsonElement) {
        val bytes = GsonBuilder().disableHtmlEscaping().create().toJson(json).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Form fields from the query string and an urlencoded body. */
    private fun fields(ex: HttpExchange): Map<String, String> {
        val raw = listOfNotNull(ex.requestURI.rawQuery, ex.requestBody.readBytes().decodeToString())
        return raw.flatMap { it.split("&") }.filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun static(ex: HttpExchange) {
        val root = File(dir, "static").canonicalFile
        val file = File(root, ex.requestURI.path.removePrefix("/static/")).canonicalFile
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) throw HttpError(404, "not found")
        val type = when (file.extension) {
            "mp4" -> "video/mp4"; "png" -> "image/png"; "gif" -> "image/gif"
            "apk" -> "application/vnd.android.package-archive"; else -> "application/octet-stream"
        }
        ex.responseHeaders.add("Content-Type", type)
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", file.length().toString())
            ex.sendResponseHeaders(200, -1)
        } else {
            ex.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(ex.responseBody) }
        }
    }

    // Catalogue access
    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun JsonObject.int(key: String) = get(key).asInt
    private fun JsonObject.list(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
    private fun JsonObject.ints(key: String) = getAsJsonArray(key)?.map { it.asInt } ?: emptyList()
    private fun items() = data.list("items")
    private fun service(id: Int?) = id?.let { data.list("services").firstOrNull { s -> s.int("id") == it } ?: throw HttpError(404, "unknown special service $it") }

    private fun Map<String, String>.need(key: String) = this[key] ?: throw HttpError(400, "missing field $key")
    private fun Map<String, String>.int(key: String) = need(key).toIntOrNull() ?: throw HttpError(400, "bad number in $key")
    private fun Map<String, String>.optInt(key: String) = this[key]?.takeIf { it.isNotBlank() && it != "null" }?.toIntOrNull()
    /** A comma-joined id list; empty means "no filter". */
    private fun Map<String, String>.ids(key: String) = this[key].orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }

    /** The type filter: one of movies/series/channels, anything else matches every type. */
    private fun JsonObject.ofType(type: String?) = type !in TYPES || str("type") == type
    private fun JsonObject.inIds(ids: List<Int>) = ids.isEmpty() || int("category_id") in ids

    /** Copy with media paths ("/static/...") turned into absolute urls of this server. */
    private fun absolute(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o ->
            e.asJsonObject.entrySet().forEach { (k, v) ->
                val s = if (v.isJsonPrimitive && v.asJsonPrimitive.isString) v.asString else null
                o.add(k, if (k in MEDIA_KEYS && s != null && s.startsWith("/")) JsonPrimitive(base + s.trimEnd('/')) else absolute(v))
            }
        }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(absolute(it)) } }
        else -> e
    }

    private fun array(list: List<JsonElement>) = JsonArray().also { a -> list.forEach(a::add) }
    private fun summary(item: JsonObject) = item.deepCopy().apply { remove("cast") }

    private fun details(type: String, f: Map<String, String>): JsonObject {
        val id = f.int("id")
        val item = items().firstOrNull { it.int("id") == id && it.str("type") == type }
            ?: throw HttpError(404, "no ${type.removeSuffix("s")} with id $id")
        val d = item.deepCopy()
        if (type == "channels") return d
        val actors = data.list("actors").associateBy { it.int("id") }
        d.add("cast", JsonArray().also { cast ->
            item.list("cast").forEach { c ->
                val actor = actors[c.int("id")]?.deepCopy() ?: return@forEach
                actor.addProperty("character", c.str("character"))
                cast.add(actor)
            }
        })
        val ids = f.ids("ids")
        d.add("similar", JsonArray().also { s ->
            items().filter { it.str("type") == type && it.int("id") != id && it.int("category_id") == item.int("category_id") && it.inIds(ids) }
                .forEach { s.add(summary(it)) }
        })
        if (type == "series") d.addProperty("seasons", data.list("episodes").filter { it.int("series_id") == id }.map { it.int("season") }.distinct().size)
        return d
    }

    private fun api(ex: HttpExchange) {
        val f = fields(ex)
        val result: JsonElement = when (val endpoint = ex.requestURI.path.removePrefix("/api/").trimEnd('/')) {
            "version" -> JsonObject().apply { addProperty("version", version); addProperty("url", data.str("update_url")) }
            // The activation-code login is the subscription (licence) check: the stand-in never grants it.
            "login" -> JsonObject().apply { addProperty("success", false); addProperty("message", "Activation code not valid") }
            "vpn_config" -> data.getAsJsonObject("vpn").deepCopy()
            "urls" -> array(data.list("urls"))
            "category_ids" -> {
                val bouquets = f.ids("bouquet_ids")
                val cats = data.list("categories").filter { bouquets.isEmpty() || it.int("bouquet_id") in bouquets }
                JsonObject().apply {
                    TYPES.forEach { t -> add("all_${t}_ids", JsonArray().also { a -> cats.filter { it.str("type") == t }.forEach { a.add(it.int("id")) } }) }
                }
            }
            "special_services" -> array(data.list("services"))
            "categories" -> {
                val ids = f.ids("ids")
                val serviceCats = service(f.optInt("special_service"))?.ints("category_ids")
                array(data.list("categories").filter { c ->
                    c.ofType(f["type"]) && (ids.isEmpty() || c.int("id") in ids) && (serviceCats == null || c.int("id") in serviceCats)
                }.map { c -> c.deepCopy().apply { addProperty("count", items().count { it.int("category_id") == c.int("id") }) } })
            }
            "items_by_category" -> {
                val category = f.int("category_id")
                val serviceCats = service(f.optInt("special_service"))?.ints("category_ids")
                array(items().filter { it.ofType(f["type"]) && it.int("category_id") == category && (serviceCats == null || category in serviceCats) }.map(::summary))
            }
            "provider_genres" -> {
                val provider = f.need("watch_provider")
                JsonArray().also { a ->
                    items().filter { it.ofType(f["type"]) && it.str("provider").equals(provider, true) }
                        .flatMap { it.getAsJsonArray("genres").map { g -> g.asString } }.distinct().sorted().forEach { a.add(it) }
                }
            }
            "items_by_genre_and_provider" -> {
                val provider = f.need("watch_provider")
                val genre = f.need("genre")
                array(items().filter { item ->
                    item.ofType(f["type"]) && item.str("provider").equals(provider, true) &&
                        item.getAsJsonArray("genres").any { it.asString.equals(genre, true) }
                }.map(::summary))
            }
            "search" -> {
                val query = f["query"].orEmpty().trim()
                val page = f.optInt("page") ?: 1
                val ids = f.ids("ids")
                val matches = items().filter { it.ofType(f["type"]) && it.inIds(ids) && it.str("name").contains(query, true) }
                array(matches.drop((page - 1).coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE).map(::summary))
            }
            "channel_details" -> details("channels", f)
            "movie_details" -> details("movies", f)
            "series_details" -> details("series", f)
            "episodes" -> {
                val id = f.int("series_id")
                if (items().none { it.int("id") == id && it.str("type") == "series" }) throw HttpError(404, "no series with id $id")
                JsonObject().also { seasons ->
                    data.list("episodes").filter { it.int("series_id") == id }
                        .sortedWith(compareBy({ it.int("season") }, { it.int("episode_num") }))
                        .groupBy { "Season ${it.int("season")}" }
                        .forEach { (season, eps) -> seasons.add(season, array(eps)) }
                }
            }
            "actor_items" -> {
                val actor = f.int("actor_id")
                array(items().filter { it.ofType(f["type"]) && it.list("cast").any { c -> c.int("id") == actor } }.map(::summary))
            }
            else -> throw HttpError(404, "unknown endpoint $endpoint")
        }
        reply(ex, 200, absolute(result))
    }
}
