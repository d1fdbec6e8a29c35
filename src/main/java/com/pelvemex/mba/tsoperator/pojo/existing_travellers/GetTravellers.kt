/*
 * Saved travellers reply that holds a nullable list of TravellersList entries.
 */
package com.pelvemex.mba.tsoperator.pojo.existing_travellers

class GetTravellers {
    var travellersList: List<TravellersList>? = null
}
