/*
 * A city's branch list with an expand flag that starts false.
 */
package com.pelvemex.mba.tsoperator.pojo.contact_us

class ContactUsCity {
    var cityName: String? = null
    var isExpand: Boolean? = false
    var branchDetails: List<ContactUs>? = null
}
