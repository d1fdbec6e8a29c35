/*
 * E-ticket discount that holds only a deal type of untyped value.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class ETicketDiscount {
    var dealType: Any? = null
}
