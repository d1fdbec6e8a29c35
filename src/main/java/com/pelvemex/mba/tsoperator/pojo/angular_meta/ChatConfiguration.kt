/*
 * Three nullable strings for the chat bubble, header and message.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class ChatConfiguration {
    var chat_bubble: String? = null
    var chat_header: String? = null
    var chat_message: String? = null
}
