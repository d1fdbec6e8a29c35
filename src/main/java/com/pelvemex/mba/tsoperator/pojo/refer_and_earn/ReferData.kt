/*
 * Referral details as text: amount, code, terms, social sites, how it works, and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.refer_and_earn

class ReferData {
    var referral_amount: String? = null
    var referral_code: String? = null
    var terms_and_conditions: String? = null
    var social_networking_sites: String? = null
    var how_it_works: String? = null
    var message: String? = null
}
