/*
 * Serializable holder for a nullable HTML body string.
 */
package com.pelvemex.mba.tsoperator.pojo.payment_html_response

import java.io.Serializable

class HtmlResponse : Serializable {
    var htmlBody: String? = null
}
