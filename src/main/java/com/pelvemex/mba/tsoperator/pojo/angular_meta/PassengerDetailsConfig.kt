/*
 * Four nullable strings: passenger id number, id type, name and age.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class PassengerDetailsConfig {
    var idNo: String? = null
    var idType: String? = null
    var name: String? = null
    var age: String? = null
}
