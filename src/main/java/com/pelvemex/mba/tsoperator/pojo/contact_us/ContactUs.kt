/*
 * A branch's name, address and contact text; its coordinates are typed Any.
 */
package com.pelvemex.mba.tsoperator.pojo.contact_us

class ContactUs {
    var name: String? = null
    var address: String? = null
    var contactDetails: String? = null
    var latitude: Any? = null
    var longitude: Any? = null
}
