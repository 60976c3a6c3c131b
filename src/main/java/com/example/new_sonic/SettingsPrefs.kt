package com.example.new_sonic

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

private fun appPrefs(context: Context) = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

// Same format the login writes: {"<bouquet id>": true/false}. Null (nothing loaded) writes nothing.
fun saveBouquetSelections(context: Context, idBoolMap: Map<String, Boolean>?) {
    idBoolMap ?: return
    appPrefs(context).edit().putString("id_bool_map", JSONObject(idBoolMap).toString()).apply()
}

// Saved order of a type's categories: AppPrefs key "category_order_<type>" (type as in
// getCategories: "movies", "series", "channels"), value a JSON array of category ids in display
// order, e.g. "[12,5,7]". Categories missing from it keep their server order after the listed
// ones. Null (nothing loaded) writes nothing.
fun saveCategoryOrder(context: Context, type: String, categories: List<Map<String, Any?>>?) {
    categories ?: return
    val ids = categories.mapNotNull { (it["id"] as? Number)?.toInt() }
    appPrefs(context).edit().putString("category_order_$type", JSONArray(ids).toString()).apply()
}

// Puts the categories in the saved order of their type.
fun applyCategoryOrder(context: Context, type: String, categories: List<Map<String, Any?>>): List<Map<String, Any?>> {
    val order = JSONArray(appPrefs(context).getString("category_order_$type", null) ?: "[]").toIntList()
    return categories.sortedBy { c -> order.indexOf((c["id"] as? Number)?.toInt()).let { if (it < 0) Int.MAX_VALUE else it } }
}

// The chosen server URL's id (from getServerUrls), AppPrefs key "selected_url_id".
fun saveSelectedUrl(context: Context, id: Int) {
    appPrefs(context).edit().putInt("selected_url_id", id).apply()
}

fun loadSelectedUrl(context: Context): Int? =
    appPrefs(context).let { if (it.contains("selected_url_id")) it.getInt("selected_url_id", 0) else null }
