/*
 * One origin and destination pair; either side may be null.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

class Result {
    var origin: Origin? = null
    var destination: Destination? = null
}
