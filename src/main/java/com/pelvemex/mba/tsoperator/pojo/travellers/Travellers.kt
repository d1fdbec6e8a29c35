package com.pelvemex.mba.tsoperator.pojo.travellers

class Travellers {
    var firstName: String? = null
    var lastName: String? = null
    var age: String? = null
    var seatNumber: String? = null
    var journeyType: String? = null
    var gender: String? = null
    var idCardType: Int? = null
    var idCardNumber: String? = null
    var placeOfIssue: String? = null
    var passportIssueDate: String? = null
    var passportExpiryDate: String? = null

    // Read as a property, written with setLadiesSeat()
    @JvmField var isLadiesSeat: Boolean? = null

    // TravellersAdapter writes these two names; the activity reads idCardNumber and placeOfIssue.
    var idNumber: String?
        get() = idCardNumber
        set(value) { idCardNumber = value }
    var issuedPlace: String?
        get() = placeOfIssue
        set(value) { placeOfIssue = value }

    fun setLadiesSeat(isLadiesSeat: Boolean?) { this.isLadiesSeat = isLadiesSeat }
}
