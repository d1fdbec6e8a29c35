/*
 * Round-trip booking request shaped like BookETicketRequest, except that it has couponDetails from
 * the fare quote request and no privilege card or cash coupon fields; every field is null until
 * set.
 */
package com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request

import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class RoundTripRequest {
    /**
     * Both legs go in one list, and each Seats entry carries its own roundTripSeat flag.
     */
    var seatDetails: List<Seats>? = null
    var contactDetail: ContactDetail? = null
    var passengerGstDetails: PassengerGstDetails? = null
    /**
     * Uses fare_breakup_request.CouponDetails, which holds a code and email, not
     * OfferCouponDetailsParams.
     */
    var couponDetails: List<CouponDetails>? = null
    var smartMilesDetails: List<SmartMilesDetails>? = null
    var previousPnrDetail: PreviousPnrDetail? = null
    var promotionCouponDetail: PromotionCouponDetail? = null
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null
    /**
     * The pin-code lookup result is sent as the GST information here as well.
     */
    var gst_info: PinCodeDetailsResponse? = null
}
