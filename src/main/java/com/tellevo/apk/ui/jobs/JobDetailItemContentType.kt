/*
 * Turns a per-item contentType lambda into an index-based lookup over items.
 */
package com.tellevo.apk.ui.jobs

private class JobDetailItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
