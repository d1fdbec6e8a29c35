/*
 * A single destination as an untyped id and a nullable name.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair_single

class SingleDestinationPair {
    var id: Any? = null
    var name: String? = null
}
