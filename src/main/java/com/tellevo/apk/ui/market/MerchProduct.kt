/*
 * Holds one merch item's listing data, with the tag empty by default.
 */
package com.tellevo.apk.ui.market

data class MerchProduct(
    val id: String,
    val name: String,
    val price: Double,
    val img: String,
    val sizes: List<String>,
    val tag: String = "",
)
