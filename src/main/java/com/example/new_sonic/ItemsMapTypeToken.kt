/*
 * Same list-of-maps type as AllItemsMapTypeToken, kept at runtime through TypeToken subclassing.
 */
package com.example.new_sonic

import com.google.common.reflect.TypeToken

class ItemsMapTypeToken: TypeToken<ArrayList<HashMap<String, Any>>>()
