/*
 * Popup content: id, title and message, all typed Any.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class PopupDetails {
    var id: Any? = null
    var title: Any? = null
    var message: Any? = null
}
