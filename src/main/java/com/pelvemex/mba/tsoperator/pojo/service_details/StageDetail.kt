/*
 * One stage of a service: a type code, name, city and time, each nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class StageDetail {
    var type: Int? = null
    var name: String? = null
    var city: String? = null
    var time: String? = null
}
