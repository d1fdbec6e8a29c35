/*
 * E-ticket booking request with seats, contact, privilege card, GST, coupons, smart miles,
 * previous PNR and pin-code details, all null until set.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class BookETicketRequest {
    var seatDetails: List<Seats>? = null
    var contactDetail: ContactDetail? = null
    var privilegeCardDetails: PrivilegeCardDetails? = null
    var passengerGstDetails: PassengerGstDetails? = null
    /**
     * Uses the same element type as offerCouponDetails below.
     */
    var cashCouponDetails: List<OfferCouponDetailsParams>? = null
    var smartMilesDetails: List<SmartMilesDetails>? = null
    var previousPnrDetail: PreviousPnrDetail? = null
    var promotionCouponDetail: PromotionCouponDetail? = null
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null
    /**
     * The pin-code lookup's PinCodeDetailsResponse is reused here as the GST information.
     */
    var gst_info: PinCodeDetailsResponse? = null
}
