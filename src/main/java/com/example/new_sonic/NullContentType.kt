package com.example.new_sonic

// Default content type for list items: none.
internal object NullContentType : Function1<Any, Nothing?> {
    /**
     * Returning null gives every item the same, unspecified content type.
     */
    override fun invoke(obj: Any): Nothing? = null
}
