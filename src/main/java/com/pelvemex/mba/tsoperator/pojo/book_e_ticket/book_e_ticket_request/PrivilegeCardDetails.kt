/*
 * Holds one privilege card number string for a booking request.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class PrivilegeCardDetails {
    var cardNumber: String? = null
}
