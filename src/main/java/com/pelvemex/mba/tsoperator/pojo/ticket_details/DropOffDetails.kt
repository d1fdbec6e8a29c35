/*
 * A Serializable drop-off point: arrival time, address, landmark, and latitude and longitude kept
 * as strings.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

class DropOffDetails : Serializable {
    var arrTime: String? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var landmark: String? = null
}
