package com.zallevo.codensms

internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, meaning no key is supplied.
     */
    override fun invoke(p1: Any?): Any? = null
}
