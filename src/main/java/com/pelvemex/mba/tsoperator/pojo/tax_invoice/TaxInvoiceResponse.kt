/*
 * An invoice response: status, code, and untyped PDF URL and message values.
 */
package com.pelvemex.mba.tsoperator.pojo.tax_invoice

class TaxInvoiceResponse {
    var status: Int? = null
    var pdfUrl: Any? = null
    var code: Int? = null
    var message: Any? = null
}
