/*
 * A state-list response: an Int code, an untyped message and the State list.
 */
package com.pelvemex.mba.tsoperator.pojo.state_list

class StateListResponse {
    var code: Int? = null
    var message: Any? = null
    var states: List<State>? = null
}
