/*
 * Route pairs reply: numeric code and a list of origin and destination Result entries.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

class DestinationPairModel {
    var code: Int? = null
    var result: List<Result>? = null
}
