/*
 * Holds one service's details: message and banner text, duration, popup, stages, coach,
 * cancellation policies and tax flags. Every field is nullable and stays null until assigned,
 * except isSocialDistancingGuaranteed, which defaults to false.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel

class ServiceDetails {
    var message: String? = null
    var paymentPageBanner: String? = null
    var isSocialDistancingGuaranteed: Boolean = false
    var duration: String? = null
    /**
     * Typed Any, so readers must check the runtime type before use.
     */
    var origin: Any? = null
    var popupDetails: PopupDetails? = null
    var stageDetails: List<StageDetail>? = null
    var isGstApplicable: Boolean? = null
    var isServiceTaxApplicable: Boolean? = null
    var cancellationPolicies: List<CancellationPolicyModel>? = null
    var allFareDetails: List<Any>? = null
    var coachDetails: CoachDetails? = null
}
