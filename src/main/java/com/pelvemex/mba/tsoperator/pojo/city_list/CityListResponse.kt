/*
 * City list reply: numeric code, untyped message and City entries.
 */
package com.pelvemex.mba.tsoperator.pojo.city_list

class CityListResponse {
    var code: Int? = null
    var message: Any? = null
    var city: List<City>? = null
}
