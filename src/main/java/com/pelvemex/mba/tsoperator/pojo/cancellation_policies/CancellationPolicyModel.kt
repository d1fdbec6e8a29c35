/*
 * A cancellation policy held as a single nullable description string.
 */
package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

class CancellationPolicyModel {
    var description: String? = null
}
