/*
 * Holds one sort option's title, null until set.
 */
package com.pelvemex.mba.tsoperator.pojo.sort_by

class SortBy {
    var sortByTitle: String? = null
}
