/*
 * One dropdown entry that holds only a nullable name string.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class OffersDropdown {
    var name: String? = null
}
