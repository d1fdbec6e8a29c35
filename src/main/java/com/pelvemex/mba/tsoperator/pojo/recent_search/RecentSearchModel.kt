/*
 * Holds the nullable list of RecentSearch entries.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

class RecentSearchModel {
    var recentSearch: List<RecentSearch>? = null
}
