package com.example.new_sonic

import com.google.common.reflect.TypeToken

/**
 * Captures the same map type as ItemMapTypeToken30, as a separate class.
 */
class ItemMapTypeToken32: TypeToken<HashMap<String, Any>>()
