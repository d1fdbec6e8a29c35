/*
 * A Serializable boarding departure time and address, both nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

class BoardingDetails : Serializable {
    var depTime: String? = null
    var address: String? = null
}
