/*
 * Serializable passenger seat record with seat number, passenger identity, fare, extra fare and
 * discount, a round-trip flag, and identity and passport documents; Kotlin code writes the fields,
 * and setter-style callers use the functions below.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

/**
 * The seats are filled both with property syntax and with setX() calls, so the values are plain
 * fields (no generated accessors) and the setters are written out.
 */
class Seats : Serializable {
    /**
     * JvmField makes each one a public JVM field with no generated getter or setter, so the
     * explicit setX functions below do not clash with generated accessors.
     */
    @JvmField var primary: Boolean = false
    @JvmField var seatNumber: String? = null
    @JvmField var sex: String? = null
    @JvmField var name: String? = null
    @JvmField var age: String? = null
    /**
     * Fare values are nullable doubles, and null is not the same as 0.0.
     */
    @JvmField var additionalFare: Double? = null
    @JvmField var discountAmount: Double? = null
    @JvmField var fare: Double? = null
    @JvmField var roundTripSeat: Boolean = false
    @JvmField var idCardType: String? = null
    @JvmField var idCardNumber: String? = null
    @JvmField var nationality: String? = null
    @JvmField var passportIssueDate: String? = null
    @JvmField var passportExpiryDate: String? = null
    @JvmField var placeOfIssue: String? = null

    // Same value as roundTripSeat
    var isRoundTripSeat: Boolean
        get() = roundTripSeat
        /**
         * A setter for a property named isRoundTripSeat would be named setRoundTripSeat on the JVM
         * and clash with the function below, so this setter is renamed.
         */
        @JvmName("setIsRoundTripSeat") set(value) { roundTripSeat = value }

    /**
     * Each setter only assigns its field, so a setter call and a direct field write have the same
     * effect.
     */
    fun setPrimary(primary: Boolean) { this.primary = primary }
    fun setSeatNumber(seatNumber: String?) { this.seatNumber = seatNumber }
    fun setSex(sex: String?) { this.sex = sex }
    fun setName(name: String?) { this.name = name }
    fun setAge(age: String?) { this.age = age }
    fun setAdditionalFare(additionalFare: Double?) { this.additionalFare = additionalFare }
    fun setDiscountAmount(discountAmount: Double?) { this.discountAmount = discountAmount }
    fun setFare(fare: Double?) { this.fare = fare }
    fun setRoundTripSeat(roundTripSeat: Boolean) { this.roundTripSeat = roundTripSeat }
    fun setIdCardType(idCardType: String?) { this.idCardType = idCardType }
    fun setIdCardNumber(idCardNumber: String?) { this.idCardNumber = idCardNumber }
    fun setNationality(nationality: String?) { this.nationality = nationality }
    fun setPassportIssueDate(passportIssueDate: String?) { this.passportIssueDate = passportIssueDate }
    fun setPassportExpiryDate(passportExpiryDate: String?) { this.passportExpiryDate = passportExpiryDate }
    fun setPlaceOfIssue(placeOfIssue: String?) { this.placeOfIssue = placeOfIssue }
}
