/*
 * Holds the message returned for a feedback rating update.
 */
package com.pelvemex.mba.tsoperator.pojo.update_rating

class UpdateFeedbackRating {
    var message: String? = null
}
