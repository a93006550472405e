/*
 * Maps every item to a null key.
 */
package com.zallevo.codensms

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
