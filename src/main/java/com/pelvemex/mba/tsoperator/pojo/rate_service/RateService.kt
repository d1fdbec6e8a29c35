/*
 * One rating question's text with its nullable double rating.
 */
package com.pelvemex.mba.tsoperator.pojo.rate_service

class RateService {
    var question: String? = null
    var rating: Double? = null
}
