/*
 * Holds one process-wide set of mutable settings in a companion object, so every screen reads and
 * writes the same values, with no locking; the last write wins. Each field starts from a default
 * (false, 0, empty string, empty list or null), which readers see until something assigns it. Many
 * Boolean flags are kept in an isX field, with an x property that has no storage of its own and
 * reads and writes that field. Extra functions and JvmName annotations give Java callers distinct
 * method names where Kotlin's generated getters and setters would collide.
 */
package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.PassengerDetailsConfig
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * Session and operator settings shared by every screen, filled from the operator
 * configuration (getAngularMeta) at start and after login.
 * Several flags are written under one name and read under another (x / isX): both names
 * stand for the one value.
 */
class AppData {
    /**
     * Members here compile to static-like state, reached from Java through AppData.Companion. A
     * value assigned on one screen stays until it is overwritten or the process ends.
     */
    companion object {
        var addMoney = false
        var advanceBookingDays = 0
        var isAllowBpDpFare = false
        /**
         * The setter needs its JvmName because both isAllowBpDpFare and allowBpDpFare would
         * otherwise compile to setAllowBpDpFare(boolean), a duplicate JVM signature. The same
         * holds for every alias pair below that renames its setter.
         */
        var allowBpDpFare: Boolean
            get() = isAllowBpDpFare
            @JvmName("allowBpDpFare") set(value) { isAllowBpDpFare = value }
        var allowCashCouponValidationWithPhoneNumber = false
        var allowCashCredit = false
        /**
         * Nullable, so it can hold a third state, null, besides true and false; it stays null
         * until assigned.
         */
        var allowPackageRequest: Boolean? = null
        var isAllowSmartMiles = false
        var allowSmartMiles: Boolean
            get() = isAllowSmartMiles
            @JvmName("allowSmartMiles") set(value) { isAllowSmartMiles = value }
        var allowedCountryCodes: List<String> = emptyList()
        var androidUrl: String? = null
        var arrivalDate = ""
        var arrivalDateR = ""
        var authToken: String? = null
        var backgroundImage: String? = null
        var bigLogo: String? = null
        var isBimaEnabled = false
        var bimaEnabled: Boolean
            get() = isBimaEnabled
            @JvmName("bimaEnabled") set(value) { isBimaEnabled = value }
        var bpDate = ""
        var bpDateR = ""
        var dpDate = ""
        var dpDateR = ""
        var isCancelProtect = false
        var cancelProtect: Boolean
            get() = isCancelProtect
            @JvmName("cancelProtect") set(value) { isCancelProtect = value }
        /**
         * A Kotlin function may share the name of the isCancelProtect property. On the JVM,
         * though, it would duplicate that property's generated getter isCancelProtect(), hence the
         * Flag suffix.
         */
        @JvmName("isCancelProtectFlag") fun isCancelProtect() = isCancelProtect
        var isCancelProtectMandatory = false
        var cancelProtectMandatory: Boolean
            get() = isCancelProtectMandatory
            @JvmName("cancelProtectMandatory") set(value) { isCancelProtectMandatory = value }
        @JvmName("isCancelProtectMandatoryFlag") fun isCancelProtectMandatory() = isCancelProtectMandatory
        var cancelProtectPercentage = 0.0
        var chargesInclusive = false
        var isCouponAllowed = false
        var couponAllowed: Boolean
            get() = isCouponAllowed
            @JvmName("couponAllowed") set(value) { isCouponAllowed = value }
        var isCouponValidateWithOtp = false
        var couponValidateWithOtp: Boolean
            get() = isCouponValidateWithOtp
            @JvmName("couponValidateWithOtp") set(value) { isCouponValidateWithOtp = value }
        var currencyType: String? = null
        /**
         * This clashes with the generated getter of currencyType, which has the same name and no
         * parameters, so it is renamed. Unlike the property, it returns an empty string when no
         * currency is set.
         */
        @JvmName("currencyTypeText") fun getCurrencyType(): String = currencyType.orEmpty()
        var customerHelplineNumber: String? = null
        var departureDate: String? = null
        var isEnableInAppStoreRating = false
        var enableInAppStoreRating: Boolean
            get() = isEnableInAppStoreRating
            @JvmName("enableInAppStoreRating") set(value) { isEnableInAppStoreRating = value }
        var enableOtpOnSignUp = false
        var feedbackTypesHash: List<FeedbackType> = emptyList()
        var headOfficeNumber = ""
        var isHideBusTicketText: Boolean? = null
        var hideBusTicketText: Boolean?
            get() = isHideBusTicketText
            @JvmName("hideBusTicketText") set(value) { isHideBusTicketText = value }
        var hideHomeBackgroundColor: Boolean? = null
        var hidePostPone = false
        var idCardTypes: List<IdCardType> = emptyList()
        var iosUrl = ""
        var isGeneralLogin = false
        @JvmName("isGeneralLoginFlag") fun isGeneralLogin() = isGeneralLogin
        /**
         * This is true whenever idType differs from "Hide", including when no passenger config has
         * been loaded. For example, idType "Hide" gives false, and a null config gives true.
         */
        fun isIdProofEnabled() = passengerDetailsConfig?.idType != "Hide"
        var passportDetailEnabled = false
        fun isPassportDetailEnabled() = passportDetailEnabled
        var isPhoneBookingAllowed = false
        var phoneBookingAllowed: Boolean
            get() = isPhoneBookingAllowed
            @JvmName("phoneBookingAllowed") set(value) { isPhoneBookingAllowed = value }
        var isPopUpEnabled = false
        var popUpEnabled: Boolean
            get() = isPopUpEnabled
            @JvmName("popUpEnabled") set(value) { isPopUpEnabled = value }
        var isPromotionalWallet = false
        var promotionalWallet: Boolean
            get() = isPromotionalWallet
            @JvmName("promotionalWallet") set(value) { isPromotionalWallet = value }
        @JvmName("isPromotionalWalletFlag") fun isPromotionalWallet() = isPromotionalWallet
        var isRazorPayPGUsed: Boolean? = null
        var razorPayPGUsed: Boolean?
            get() = isRazorPayPGUsed
            @JvmName("razorPayPGUsed") set(value) { isRazorPayPGUsed = value }
        var recentSearches = false
        /**
         * Typed Boolean? but never null, since it just reads recentSearches.
         */
        val isRecentSearches: Boolean? get() = recentSearches
        var isRemoveCancelOptionFromPublicSide = false
        var removeCancelOptionFromPublicSide: Boolean
            get() = isRemoveCancelOptionFromPublicSide
            @JvmName("removeCancelOptionFromPublicSide") set(value) { isRemoveCancelOptionFromPublicSide = value }
        var isRoundTrip = false
        var roundTrip: Boolean
            get() = isRoundTrip
            @JvmName("roundTrip") set(value) { isRoundTrip = value }
        @JvmName("isRoundTripFlag") fun isRoundTrip() = isRoundTrip
        var walletBooking = false
        val isWalletBooking get() = walletBooking
        var isWhatsappChatEnabled = false
        /**
         * The default "Manual" applies until a login type is assigned.
         */
        var loginType: String? = "Manual"
        var maxSeats = 0
        var mobileHomeLogoCenterURL: String? = null
        var mobileHomeLogoURL: String? = null
        var mobileLoginPageLogoURL: String? = null
        var mobileNavigationLogoURL: String? = null
        var nationalityList: MutableList<Nationality?> = mutableListOf()
        var nextDate = ""
        var offerDropDown: MutableList<OffersDropdown> = mutableListOf()
        /**
         * Returns the stored list itself, so callers that change it change the shared value.
         */
        @JvmName("offerDropDownList") fun getOfferDropDown() = offerDropDown
        var offerMessage = ""
        var offerPages: List<OfferPage> = emptyList()
        var operatorEmail: String? = null
        var operatorName = ""
        var passengerDetailsConfig: PassengerDetailsConfig? = null
        var payment_types: String? = null
        var phoneNumCount = 10
        /**
         * A val, so the list reference cannot be replaced; callers must clear and add to its
         * contents instead.
         */
        val rbVirtualBanks: MutableList<rb_virtual_banks> = mutableListOf()
        var recentSearch: MutableList<RecentSearch> = mutableListOf()
        /**
         * Stores the caller's list without copying, so later changes to that ArrayList show up
         * here. Its JVM signature takes ArrayList, while the property setter takes List, so the
         * two do not clash.
         */
        fun setRecentSearch(list: ArrayList<RecentSearch>) { recentSearch = list }
        var searchAutocomplete = false
        var selectFirstOption = false
        /**
         * Renamed because it would duplicate the property setter setSelectFirstOption(boolean); it
         * only assigns the field.
         */
        @JvmName("selectFirstOption") fun setSelectFirstOption(value: Boolean) { selectFirstOption = value }
        var sendBookingViaWhatsapp = false
        var serverDate = ""
        /**
         * Same clash rule as getCurrencyType: the property's getter already compiles to
         * getServerDate(), so this copy gets another JVM name.
         */
        @JvmName("serverDateText") fun getServerDate() = serverDate
        var showContactUs = false
        var smallLogo = ""
        var sortWithCity = false
        var subDomainName = ""
        @JvmName("subDomainNameText") fun getSubDomainName() = subDomainName
        var trackingo_api_key = ""
        var trackingo_url: String? = null
    }
}
