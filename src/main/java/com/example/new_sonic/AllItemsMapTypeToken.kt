/*
 * Subclassing TypeToken keeps the list-of-maps generic type available at runtime.
 */
package com.example.new_sonic

import com.google.common.reflect.TypeToken

class AllItemsMapTypeToken: TypeToken<ArrayList<HashMap<String, Any>>>()
