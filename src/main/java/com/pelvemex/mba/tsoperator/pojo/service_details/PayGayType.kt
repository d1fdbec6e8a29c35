/*
 * A PayGayType entry: a string id and a name, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class PayGayType {
    var payGayTypeId: String? = null
    var payGayTypeName: String? = null
}
