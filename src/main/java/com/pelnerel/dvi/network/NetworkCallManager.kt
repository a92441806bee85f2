/*
 * Turns the integer status codes found in server responses into ResponseType values, which
 * getType() turns back into their numbers.
 */
package com.pelnerel.dvi.network

object NetworkCallManager {
    enum class ResponseType(private val type: Int) {
        SUCCESS(0), FAIL(1), ERROR(2), PROMPT(3), CONFIRM(4);

        fun getType(): Int {
            return type
        }
    }

    /**
     * Codes 0 to 4 map one to one. Any other value, negatives included, becomes FAIL, so 7 comes
     * back from getType() as 1.
     */
    fun handleResponse(responseType: Int): ResponseType {
        return when (responseType) {
            0 -> ResponseType.SUCCESS
            1 -> ResponseType.FAIL
            2 -> ResponseType.ERROR
            3 -> ResponseType.PROMPT
            4 -> ResponseType.CONFIRM
            else -> ResponseType.FAIL
        }
    }
}
