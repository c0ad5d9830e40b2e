/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.tellevo.apk.ui.jobs

private object JobDetailNoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
