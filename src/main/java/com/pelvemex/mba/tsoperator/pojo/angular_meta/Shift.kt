/*
 * A shift's contact number, typed Any, so readers must check its runtime type.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class Shift {
    var contactNumber: Any? = null
}
