/*
 * Result callbacks for an API call; success carries the URL and an untyped response.
 */
package com.pelvemex.mba.tsoperator.listener

interface ApiListener {
    fun success(url: String, response: Any)
    fun error(error: String)
    fun failure(message: String, url: String)
}
