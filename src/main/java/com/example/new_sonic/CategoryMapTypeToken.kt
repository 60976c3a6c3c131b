package com.example.new_sonic

import com.google.common.reflect.TypeToken

/**
 * Captures the same map type as ItemMapTypeToken, as a separate class.
 */
class CategoryMapTypeToken: TypeToken<HashMap<String, Any>>()
