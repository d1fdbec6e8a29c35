/*
 * A mobile check reply: a code and its ValidateMobileBody.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_mobile

class ValidateMobileModel {
    var code: Int? = null
    var body: ValidateMobileBody? = null
}
