/*
 * Deals reply: message, per-reservation details and the e-ticket discount.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class DealForReservation {
    var message: String? = null
    var resIdDetails: List<ResIdDetail>? = null
    var eTicketDiscount: ETicketDiscount? = null
}
