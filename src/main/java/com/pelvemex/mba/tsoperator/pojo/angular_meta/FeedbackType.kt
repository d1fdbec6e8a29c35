/*
 * A feedback category: nullable numeric id and nullable name.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class FeedbackType {
    var id: Int? = null
    var name: String? = null
}
