/*
 * A recent search: origin and destination ids and names, plus the search time.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

class RecentSearch {
    var originId: String? = null
    var destId: String? = null
    var originName: String? = null
    var destName: String? = null
    var searchTime: String? = null
}
