/*
 * Holds one saved link record: a numeric id, the link text and a date string.
 */
package com.brinevia.simplehost

data class Data(val id: Int, val Link: String, val Date: String) {
}
