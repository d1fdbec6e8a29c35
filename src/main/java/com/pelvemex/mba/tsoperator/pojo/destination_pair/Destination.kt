/*
 * Destination city: untyped id and nullable name string.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

class Destination {
    var id: Any? = null
    var name: String? = null
}
