/*
 * Captures the String-to-Any HashMap type, generics included, through TypeToken subclassing.
 */
package com.example.new_sonic

import com.google.common.reflect.TypeToken

class ItemMapTypeToken : TypeToken<HashMap<String, Any>>()
