/*
 * Referral reply: a status that is false by default, and nullable ReferData.
 */
package com.pelvemex.mba.tsoperator.pojo.refer_and_earn

class ReferAndEarnModel {
    var status: Boolean = false
    var data: ReferData? = null
}
