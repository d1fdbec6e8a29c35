/*
 * Response wrapper: numeric code, message and a list of AngularMetaResult entries.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class AngularMetaModel {
    var code: Int? = null
    var message: String? = null
    var result: List<AngularMetaResult>? = null
}
