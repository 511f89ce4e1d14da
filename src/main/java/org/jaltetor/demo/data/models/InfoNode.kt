/*
 * Descriptive node details in which only name can change. The address-only constructor leaves
 * every text field empty.
 */
package org.jaltetor.demo.data.models

data class InfoNode(
		val address: Int,
		val product: String,
		val manufacturer: String,
		val homePage: String,
		val pictureUrl: String,
		var name: String
) {

	constructor(address: Int) : this(address, "", "", "", "", "")

}
