/*
 * Chat appearance, contact configurations, a query count and an offline message, all of them
 * nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class WhatsappConfiguration {
    var chatConfiguration: ChatConfiguration? = null
    var contactConfiguration: List<ContactConfiguration>? = null
    var numberOfQueries: Int? = null
    var offlineMessage: String? = null
}
