/*
 * Colour strings read from configuration, each empty by default; two of them also have explicit
 * getter functions.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class AppColorCodes {
    /**
     * JvmName renames the generated getter, so the explicit getIconsAndButtonsColor below does not
     * clash with it on the JVM.
     */
    @get:JvmName("iconsAndButtonsColor")
    var iconsAndButtonsColor: String = ""
    /**
     * Same renaming, for getTextTitleColor.
     */
    @get:JvmName("textTitleColor")
    var textTitleColor: String = ""
    var navBgColor: String = ""
    var textFieldPlaceholderColor: String = ""
    var sectionHeaderTextColor: String = ""
    var viewBgColor: String = ""
    var bookingBgColor: String = ""
    var bookingTxtColor: String = ""
    var homeBgColor: String = ""
    var homeHeadingTextColor: String = ""

    // VirtualPaymentBankAdapter reads these two through getter calls.
    fun getIconsAndButtonsColor(): String = iconsAndButtonsColor

    fun getTextTitleColor(): String = textTitleColor
}
