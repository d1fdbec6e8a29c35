/*
 * Bank entry: id, s_Id and name are typed Any, and imageUrl is a String.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class rb_virtual_banks {
    var id: Any? = null
    var s_Id: Any? = null
    var name: Any? = null
    var imageUrl: String? = null
}
