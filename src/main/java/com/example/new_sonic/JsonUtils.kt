package com.example.new_sonic

import org.json.JSONArray
import org.json.JSONObject

/** Converts a JSON object to a map, nested objects and arrays included; JSON null becomes null. */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { fromJson(get(it)) }

@JvmName("jsonObjectToMap")
fun toMap(jsonObject: JSONObject): Map<String, Any?> = jsonObject.toMap()

fun JSONArray.toList(): List<Any?> = (0 until length()).map { fromJson(get(it)) }

private fun fromJson(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> value.toList()
    JSONObject.NULL -> null
    else -> value
}

/** The array's numeric entries as ints; entries that are not numbers are left out. */
fun JSONArray.toIntList(): List<Int> = (0 until length()).mapNotNull { (opt(it) as? Number)?.toInt() ?: optString(it).toIntOrNull() }

@JvmName("jsonArrayToIntList")
fun toIntList(jsonArray: JSONArray): List<Int> = jsonArray.toIntList()
