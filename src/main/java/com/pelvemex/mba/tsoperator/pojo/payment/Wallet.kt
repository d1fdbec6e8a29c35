/*
 * Wallet reply: an untyped message and a nullable WalletBody.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

class Wallet {
    var message: Any? = null
    var body: WalletBody? = null
}
