package de.galveno.egmmobil.lib.corona

/**
 * Wrapper for content that should be handled only once.
 */
open class LiveEvent<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * Returns the content and prevents its use again.
     */
    val contentIfNotHandled: T? get() = if (hasBeenHandled) null else {
        // The flag is set before returning, so later calls get null.
        hasBeenHandled = true
        content
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content
}
