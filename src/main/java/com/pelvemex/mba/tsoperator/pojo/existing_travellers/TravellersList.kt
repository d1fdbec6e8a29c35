package com.pelvemex.mba.tsoperator.pojo.existing_travellers

import java.io.Serializable

class TravellersList : Serializable {
    var id: Any? = null
    var name: String? = null
    var email: String? = null
    var title: String? = null
    var age: Any? = null
    var isSelected: Boolean? = null

    // ExistingCustomerActivity marks travellers chosen earlier under this name; the adapter reads isSelected.
    var selected: Boolean
        get() = isSelected == true
        set(value) {
            isSelected = value
        }
}
