/*
 * The boarding list as nested untyped lists, empty at first, plus a message.
 */
package com.pelvemex.mba.tsoperator.pojo.boarding

class BoardingStageDetail {
    var boardingListData: List<List<Any>?> = ArrayList()
    var message: String? = null
}
