/*
 * Password change request that wraps a change_password User object.
 */
package com.pelvemex.mba.tsoperator.pojo.change_password

class ChangePasswordRequest {
    var user: User? = null
}
