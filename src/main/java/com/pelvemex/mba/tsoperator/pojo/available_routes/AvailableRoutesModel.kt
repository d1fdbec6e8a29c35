/*
 * Route search reply: numeric code and a mutable list of Result entries.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

class AvailableRoutesModel {
    var code: Int? = null
    var result: MutableList<Result>? = null
}
