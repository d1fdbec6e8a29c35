/*
 * Declares the server endpoints as a Retrofit service; each method only builds a Call, which a
 * caller then executes or enqueues. Arguments go out as query parameters, a request body,
 * multipart parts or, for payment, a full URL that overrides the base address. Replies are parsed
 * into model classes, raw Gson JsonObject or JsonArray, String or Any. Many calls carry the
 * customer's auth_token as a query parameter rather than a header. Retrofit leaves a nullable
 * query argument out of the URL when it is null, and sends a Boolean as "true" or "false".
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.city_list.CityListResponse
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.GetTravellers
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPResponse
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumber
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumberModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response.ProfilePicUpdateResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.SmartMilesPointResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.tax_invoice.TaxInvoiceResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request.UpdatePersonalInfoRequest
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response.UpdatePersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request.UpdatePhoneNoRequest
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response.UpdatePhoneNoResponse
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Request.VerifyOTPRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Response.VerifyOTPResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Server endpoints, relative to APIClient.BASE_URL. Callers tell replies apart by the request
 * string, so no two methods share a path.
 */
interface ApiInterface {

    // Session, configuration and login

    @GET("angular_meta.json")
    fun getAngularMeta(@Query("platform") platform: String, @Query("auth_token") authToken: String): Call<AngularMetaModel>

    /**
     * The chat_config value is passed through as a query string; the reply is read as
     * WhatsappConfiguration.
     */
    @GET("chat_config.json")
    fun getChatConfig(@Query("chat_config") body: String): Call<WhatsappConfiguration>

    /**
     * Needs only the customer's auth_token; the same token always gives the same request string.
     */
    @GET("recent_search.json")
    fun getRecentSearch(@Query("auth_token") authToken: String): Call<RecentSearchModel>

    /**
     * Sends the device's push token, the session token and the device id, all in the query; the
     * reply is parsed as CancelDataPojo.
     */
    @POST("send_fcm_token.json")
    fun sendFCMToken(
        @Query("fcm_token") fcmToken: String,
        @Query("auth_token") authToken: String,
        @Query("android_unique_id") androidUniqueId: String
    ): Call<CancelDataPojo>

    /**
     * The credentials go in the JSON body and only platform is in the query. A request's string
     * form shows the URL, not the body, so two logins with different credentials give the same
     * request string.
     */
    @POST("login.json")
    fun login(@Query("platform") platform: String, @Body body: LoginRequest): Call<LoginModel>

    /**
     * referral_code is non-null, so it is always in the query; an empty string sends
     * "referral_code=" with no value. The reply type is nullable.
     */
    @POST("signup.json")
    fun signup(@Query("referral_code") referralCode: String, @Body body: SignupRequest): Call<SignUpModel?>

    /**
     * Both values are required query parameters; the reply is parsed as ForgotPasswordModel.
     */
    @POST("login_with_otp.json")
    fun loginWithOtp(@Query("mobile_number") mobileNumber: String, @Query("device_id") deviceId: String): Call<ForgotPasswordModel>

    // platform is sent twice by every caller; the second copy goes out as "platform_type".
    @POST("confirm_login_with_otp.json")
    fun confirmLoginWithOtp(
        @Query("platform") platform: String,
        @Query("mobile_number") mobileNumber: String,
        @Query("device_id") deviceId: String,
        @Query("otp") otp: String,
        @Query("platform_type") platform2: String,
        @Query("format") format: String,
        @Query("otp_key") otpKey: String?
    ): Call<LoginModel>

    /**
     * Everything is in the body, so repeated calls, even with different numbers, have the same
     * request string.
     */
    @POST("validate_phone_number.json")
    fun validatePhoneNumber(@Body body: ValidatePhoneNumber): Call<ValidatePhoneNumberModel>

    /**
     * Like validatePhoneNumber, body only, so the request string does not vary with the OTP sent.
     */
    @POST("validate_otp.json")
    fun validateOTP(@Body body: ValidateOTPRequest): Call<ValidateOTPResponse>

    /**
     * A GET with the number in the query, so each number gives its own request string, unlike the
     * body-based validatePhoneNumber.
     */
    @GET("validate_mobile_number.json")
    fun validateMobileNumber(@Query("mobile_number") mobileNumber: String): Call<ValidateMobileModel>

    /**
     * Body only; the reply type is the same ForgotPasswordModel that loginWithOtp uses.
     */
    @POST("forgot_password.json")
    fun forgotPassword(@Body body: ForgotPasswordRequest): Call<ForgotPasswordModel>

    /**
     * Body only; the reply is read as ResetPasswordModel.
     */
    @POST("reset_password.json")
    fun resetPassword(@Body body: ResetPasswordRequest): Call<ResetPasswordModel>

    /**
     * device_id and auth_token go in the query and the passwords in the body; the reply is read as
     * LoginModel, the same type login returns.
     */
    @POST("change_password.json")
    fun changePassword(
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String,
        @Body body: ChangePasswordRequest
    ): Call<LoginModel>

    // Profile

    @GET("personal_info.json")
    fun getPersonalInfoApi(@Query("auth_token") authToken: String): Call<PersonalInfoResponse>

    /**
     * auth_token goes in the query and the profile fields in the body.
     */
    @POST("update_personal_info.json")
    fun updatePersonalInfoApi(
        @Query("auth_token") authToken: String,
        @Body body: UpdatePersonalInfoRequest
    ): Call<UpdatePersonalInfoResponse>

    /**
     * The new number goes in the body, so the request string shows only the token.
     */
    @POST("update_phone_no.json")
    fun updatePhoneNoApi(@Query("auth_token") authToken: String, @Body body: UpdatePhoneNoRequest): Call<UpdatePhoneNoResponse>

    /**
     * Same shape as updatePhoneNoApi: token in the query, OTP data in the body.
     */
    @POST("verify_otp.json")
    fun verifyOTPApi(@Query("auth_token") authToken: String, @Body body: VerifyOTPRequest): Call<VerifyOTPResponse>

    @Multipart
    @POST("profile_pic_update.json")
    fun profilePicUpdateApi(
        @Query("auth_token") authToken: String,
        @Part image: MultipartBody.Part
    ): Call<ProfilePicUpdateResponse>

    /**
     * Needs both the token and a country code; the reply type is shared with getStateListWithGST.
     */
    @GET("state_list.json")
    fun getStateListApi(@Query("auth_token") authToken: String, @Query("country_code") countryCode: String): Call<StateListResponse>

    /**
     * withGst is a Boolean and goes out as "true" or "false". The country goes under "country",
     * not "country_code" as in getStateListApi.
     */
    @GET("state_list_with_gst.json")
    fun getStateListWithGST(
        @Query("auth_token") authToken: String,
        @Query("country") country: String,
        @Query("with_gst") withGst: Boolean
    ): Call<StateListResponse>

    /**
     * state_code and country_code together pick the cities; the reply is a CityListResponse.
     */
    @GET("city_list.json")
    fun getCityListApi(
        @Query("auth_token") authToken: String,
        @Query("state_code") stateCode: String,
        @Query("country_code") countryCode: String
    ): Call<CityListResponse>

    /**
     * Both values are non-null, so pin_code and gst_number are always in the query, empty or not.
     */
    @GET("pin_code_details.json")
    fun getPinCodeDetails(@Query("pin_code") pinCode: String, @Query("gst_number") gstNumber: String): Call<PinCodeResponse>

    /**
     * The token goes out as auth_token even though the Kotlin parameter is named authorization.
     */
    @GET("refer_and_earn.json")
    fun referAndEarnApi(@Query("auth_token") authorization: String): Call<ReferAndEarnModel>

    /**
     * page is an Int sent as its decimal text, for example page=2, so each page has its own
     * request string.
     */
    @GET("smart_miles_points.json")
    fun getSmartMilesPointApi(@Query("auth_token") authToken: String, @Query("page") pageNumber: Int): Call<SmartMilesPointResponse>

    // Without otp the server sends the customer an OTP; with it the transfer of that row's points is confirmed.
    @POST("smart_miles_transfer.json")
    fun smartMilesTransfer(
        @Query("auth_token") authToken: String,
        @Query("id") id: String,
        @Query("points") points: String,
        @Query("otp") otp: String?
    ): Call<JsonObject>

    // query is the action name, e.g. "get_travellers".
    @GET("travellers.json")
    fun getTravellers(
        @Query("query") query: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<GetTravellers>

    // Home, search and contact

    @GET("destination_pair.json")
    fun destinationPair(
        @Query("is_bima_enabled") isBimaEnabled: String,
        @Query("response_format") responseFormat: String,
        @Query("device_id") deviceId: String
    ): Call<DestinationPairModel>

    /**
     * No parameters; the reply is a bare JSON array parsed into a list.
     */
    @GET("single_destination_pair.json")
    fun singleDestinationPair(): Call<List<SingleDestinationPair>>

    /**
     * No parameters, so every call has the same request string.
     */
    @GET("deals.json")
    fun deals(): Call<DealsModel>

    /**
     * No parameters; the reply is a JSON array of ContactUs.
     */
    @GET("contact_us.json")
    fun contactUs(): Call<List<ContactUs>>

    /**
     * The same kind of list as contactUs, on its own path, with ContactUsCity elements.
     */
    @GET("contact_us_sort_with_city.json")
    fun contactUsSortWithCity(): Call<List<ContactUsCity>>

    /**
     * The reply is a list of CancellationPolicyModel, the type CancellationPolicyAdapter shows.
     */
    @GET("cancellation_policy.json")
    fun cancellationPolicy(): Call<List<CancellationPolicyModel>>

    /**
     * sourceId and journeyDate go out as origin_id and travel_date; all three are required
     * strings.
     */
    @GET("available_routes.json")
    fun availableRoutes(
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("travel_date") journeyDate: String
    ): Call<AvailableRoutesModel>

    /**
     * The same search with auth_token added, on a different path, so its replies never share a
     * request string with availableRoutes.
     */
    @GET("available_routes_with_token.json")
    fun availableRoutesWithToken(
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("travel_date") journeyDate: String,
        @Query("auth_token") authToken: String
    ): Call<AvailableRoutesModel>

    /**
     * isRoundTrip is a String, so the caller chooses its exact text. serviceDetailsBPDP and
     * serviceDetailsBima return the same ServiceDetails type.
     */
    @GET("service_details.json")
    fun serviceDetails(
        @Query("reservation_id") resId: String,
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<ServiceDetails>

    /**
     * serviceDetails' six parameters plus boarding_at and drop_off, both required.
     */
    @GET("service_details_bpdp.json")
    fun serviceDetailsBPDP(
        @Query("reservation_id") resId: String,
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String
    ): Call<ServiceDetails>

    /**
     * Exactly the parameters of serviceDetails, on a separate path.
     */
    @GET("service_details_bima.json")
    fun serviceDetailsBima(
        @Query("reservation_id") resId: String,
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<ServiceDetails>

    // Payment page: deals, coupons and fare

    @GET("deal_for_reservation.json")
    fun dealForReservation(
        @Query("reservation_id") reservationId: String,
        @Query("coupon_type") couponType: String,
        @Query("device_id") deviceId: String?,
        @Query("auth_token") authToken: String,
        @Query("is_android") isAndroid: String
    ): Call<DealForReservation>

    /**
     * All four values are nullable, and a null one is left out. For example, a null email sends
     * only coupon_code, response_format and phone.
     */
    @GET("validate_coupon.json")
    fun validateCoupon(
        @Query("coupon_code") couponCode: String?,
        @Query("email") email: String?,
        @Query("response_format") responseFormat: String?,
        @Query("phone") phone: String?
    ): Call<ValidateCouponModel>

    /**
     * otp is required; coupon_code, key and device_id are left out when null. The reply is a JSON
     * array.
     */
    @GET("validate_coupon_otp.json")
    fun validateCouponOtp(
        @Query("coupon_code") couponCode: String?,
        @Query("otp") otp: String,
        @Query("key") key: String?,
        @Query("device_id") deviceId: String?
    ): Call<List<ValidateCouponOtp>>

    /**
     * The reply type is Any, so no model shape is assumed for what the server sends back.
     */
    @GET("resend_otp_for_coupon.json")
    fun resendOtpForCoupon(
        @Query("coupon_code") couponCode: String?,
        @Query("email") email: String?,
        @Query("device_id") deviceId: String?
    ): Call<Any>

    /**
     * Only auth_token is required; null values among the other four are left out. seat_numbers
     * carries all seats in a single value.
     */
    @GET("previous_pnr.json")
    fun getPreviousPnr(
        @Query("auth_token") authToken: String,
        @Query("previous_pnr_number") previousPnrNumber: String?,
        @Query("reservation_id") resId: String?,
        @Query("seat_numbers") seatsWithComma: String?,
        @Query("phone_number") phoneNumber: String?
    ): Call<JsonObject>

    /**
     * Sixteen query values plus a FareBreakupRequest body. fromStationCode and toStationCode go
     * out as origin_id and destination_id. auth_token, seats and is_e_phone_booking are non-null
     * Strings and are always sent. is_cancel_protect is a Boolean that is always sent as "true" or
     * "false". The other nullable values are dropped when null.
     */
    @POST("fare_breakup.json")
    fun fareBreakup(
        @Query("reservation_id") resId: String?,
        @Query("origin_id") fromStationCode: String,
        @Query("destination_id") toStationCode: String,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("seats") seats: String,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_mobile_app") isMobileApp: String?,
        @Query("is_round_trip") isRoundTrip: String?,
        @Query("is_bima") isBima: String?,
        @Query("device_id") deviceId: String?,
        @Query("return_reservation_id") returnResId: String?,
        @Query("auth_token") authToken: String,
        @Query("is_wallet_booking") isWalletBooking: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body body: FareBreakupRequest
    ): Call<FareBreakupModel>

    // Booking

    @POST("book_e_ticket.json")
    fun bookETicket(
        @Query("reservation_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("seats") seats: String?,
        @Query("referral_code") referralCode: String?,
        @Query("pay_gay_type") payGayType: String,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String?,
        @Query("is_wallet_booking") isWalletBooking: String?,
        @Query("is_bima") isBima: String?,
        @Query("device_id") deviceId: String?,
        @Query("auth_token") authToken: String,
        @Query("is_promotional_wallet") isPromotionalWallet: String?,
        @Query("is_wakeup_on") isWakeupOn: String,
        @Query("v_bank") vBank: String?,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body body: BookETicketRequest
    ): Call<JsonObject>

    /**
     * The outward leg uses the same query names as bookETicket, and the return leg adds
     * return_reservation_id, return_boarding_at, return_drop_off and return_seats.
     * is_promotional_wallet is non-null here, so it is always sent; in bookETicket a null leaves
     * it out. The reply is raw JSON.
     */
    @POST("round_trip_ticket.json")
    fun roundTripTicket(
        @Query("reservation_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("seats") seats: String?,
        @Query("referral_code") referralCode: String?,
        @Query("pay_gay_type") payGayType: String,
        @Query("return_reservation_id") returnResId: String?,
        @Query("return_boarding_at") boardingAtReturn: String?,
        @Query("return_drop_off") dropOffReturn: String?,
        @Query("return_seats") seatsReturn: String?,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String?,
        @Query("is_wallet_booking") isWalletBooking: String?,
        @Query("device_id") deviceId: String?,
        @Query("is_bima") isBima: String?,
        @Query("auth_token") authToken: String,
        @Query("is_promotional_wallet") isPromotionalWallet: String,
        @Query("is_wakeup_on") isWakeupOn: String,
        @Query("v_bank") vBank: String?,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body body: RoundTripRequest
    ): Call<JsonObject>

    /**
     * Identifies the booking by ticket_number alone. auth_token may be null and is then left out;
     * the other values are always sent.
     */
    @POST("confirm_phone_booking.json")
    fun confirmPhoneBooking(
        @Query("ticket_number") ticketNumber: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("auth_token") authToken: String?,
        @Query("native_app_type") nativeAppType: String,
        @Query("pay_option_type") payOptionType: String,
        @Query("is_cancel_protect") isCancelProtect: Boolean
    ): Call<JsonObject>

    /**
     * The body is a raw OkHttp RequestBody, so its content and media type are whatever the caller
     * built.
     */
    @POST("package_booking.json")
    fun package_booking(@Query("auth_token") authToken: String, @Body body: RequestBody): Call<PackageBookingSuccess>

    // The reply is not read.
    @GET("package_form_verification.json")
    fun getpackageFormVerification(@Query("auth_token") authToken: String): Call<Any>

    // Tickets

    @GET("ticket_details.json")
    fun ticketDetails(
        @Query("pnr_number") pnr: String,
        @Query("email_or_phone") emailOrPhone: String,
        @Query("travel_date") journeyDate: String
    ): Call<TicketDetailsModel>

    /**
     * The same pnr and contact pair as ticketDetails without travel_date; the reply uses the same
     * TicketDetailsModel.
     */
    @GET("check_pre_post_pone_ticket.json")
    fun checkPrePostPoneTicket(@Query("pnr_number") pnr: String, @Query("email_or_phone") emailOrPhone: String): Call<TicketDetailsModel>

    // type is "pre_post" or "open_ticket".
    @POST("update_pre_post_type.json")
    fun updatePrePostType(
        @Query("pnr_number") pnr: String,
        @Query("type") type: String,
        @Query("email_or_phone") emailOrPhone: String
    ): Call<TicketDetailsModel>

    // Path must contain "get_boarding_stages.json": UpdateTicketDataActivity matches on it.
    @GET("get_boarding_stages.json")
    fun getBoardingPoints(@Query("reservation_id") resId: String, @Query("city_id") cityId: String): Call<BoardingStageDetail>

    /**
     * A POST with all four values in the query and no body; the reply type is shared with
     * getBoardingPoints.
     */
    @POST("update_ticket_details.json")
    fun updateTicketDetails(
        @Query("pnr_number") pnr: String,
        @Query("phone_number") phoneNumber: String,
        @Query("city_id") cityId: String,
        @Query("country_code") countryCode: String
    ): Call<BoardingStageDetail>

    /**
     * seat_numbers holds every seat to cancel in one value; the reply is raw JSON.
     */
    @POST("cancel_ticket.json")
    fun cancelTicket(
        @Query("ticket_number") ticketNumber: String,
        @Query("seat_numbers") seatNumbers: String,
        @Query("auth_token") authToken: String
    ): Call<JsonObject>

    /**
     * Takes two separate token parameters, auth_token and authentication_token, both required.
     */
    @GET("bookings.json")
    fun getBooking(@Query("auth_token") authToken: String, @Query("authentication_token") authToken2: String): Call<BookingModel>

    /**
     * travelDateYMD goes out as travel_date. The contact goes under phone_or_email, not
     * email_or_phone as in the ticket lookups.
     */
    @GET("tax_invoice.json")
    fun taxInvoiceApi(
        @Query("auth_token") authToken: String,
        @Query("pnr_number") pnrNumber: String,
        @Query("travel_date") travelDateYMD: String,
        @Query("phone_or_email") phoneOrEmail: String
    ): Call<TaxInvoiceResponse>

    /**
     * No parameters; the reply is read as a raw JsonArray rather than a model.
     */
    @GET("feedback_queries.json")
    fun feedbackQueries(): Call<JsonArray>

    /**
     * pnr_number and device_id go in the query; the rating data is a raw RequestBody built by the
     * caller.
     */
    @POST("update_feedback_rating.json")
    fun updateFeedbackRating(
        @Query("pnr_number") pnrNumber: String,
        @Query("device_id") deviceId: String,
        @Body body: RequestBody
    ): Call<UpdateFeedbackRating>

    // General feedback from the More screen; feedbackType is a FeedbackType.id of the operator meta.
    @POST("write_feedback.json")
    fun writeFeedback(
        @Query("feedback_type") feedbackType: String,
        @Query("name") name: String,
        @Query("email") email: String,
        @Query("mobile") mobile: String,
        @Query("comments") comments: String
    ): Call<JsonObject>

    // Wallet

    // Path must contain "get_customer_balance": WalletInfoActivity matches on it.
    @GET("get_customer_balance.json")
    fun getCustomerBalance(@Query("auth_token") authToken: String): Call<Wallet>

    /**
     * Returns the same Wallet type as getCustomerBalance, on its own path.
     */
    @GET("wallet_transactions.json")
    fun getAllTransactions(@Query("auth_token") authToken: String): Call<Wallet>

    /**
     * amount is a Double and is sent as its Kotlin text, so 100.0 goes out as amount=100.0.
     */
    @POST("add_money.json")
    fun addMoney(
        @Query("auth_token") authToken: String,
        @Query("amount") amount: Double,
        @Query("pay_gay_type") payGayType: String
    ): Call<JsonObject>

    // Payment gateways

    // url is the full gateway address taken from the booking reply ("pay_gay_url").
    @GET
    fun payment(@Url url: String, @QueryMap fields: HashMap<String, String>): Call<String>

    /**
     * isTSBooking and isEPhoneBooking default to null and are then left out, so a caller can pass
     * only the PNR and payment id. The reply is read as a String.
     */
    @POST("razorpay_success.json")
    fun razorPaySuccess(
        @Query("pnr_number") pnrNumber: String,
        @Query("razorpay_payment_id") razorId: String,
        @Query("is_ts_booking") isTSBooking: String? = null,
        @Query("is_e_phone_booking") isEPhoneBooking: String? = null
    ): Call<String>

    /**
     * Same pattern as razorPaySuccess, with order_id where the payment id was.
     */
    @POST("razorpay_failure.json")
    fun razorPayFailure(
        @Query("pnr_number") pnrNumber: String,
        @Query("order_id") orderId: String,
        @Query("is_ts_booking") isTSBooking: String? = null,
        @Query("is_e_phone_booking") isEPhoneBooking: String? = null
    ): Call<String>

    /**
     * A wallet top-up success is identified by customer_transaction_id and amount instead of a
     * PNR; the reply is raw JSON.
     */
    @POST("razorpay_web_wallet_success.json")
    fun razorPayWebWalletSuccess(
        @Query("customer_transaction_id") customerTransactionId: String,
        @Query("amount") amount: String,
        @Query("razorpay_payment_id") paymentId: String
    ): Call<JsonObject>

    /**
     * The failure counterpart of razorPayWebWalletSuccess, with order_id in place of the payment
     * id.
     */
    @POST("razorpay_web_wallet_failure.json")
    fun razorPayWebWalletFailure(
        @Query("customer_transaction_id") customerTransactionId: String,
        @Query("amount") amount: String,
        @Query("order_id") orderId: String
    ): Call<JsonObject>

    // Paths must contain "conpay": PaymentDetailsActivity matches failures on it.
    @POST("conpay_tech_process3.json")
    fun conPayTechProcess3Api(
        @Query("pnr_number") pnrNumber: String,
        @Query("msg") encodedMsg: String,
        @Query("flag") flag: Boolean
    ): Call<String>

    /**
     * msg goes in the query, where Retrofit URL-encodes it, and flag is a Boolean sent as "true"
     * or "false". Wallet top-ups carry customer_transaction_id and amount where
     * conPayTechProcess3Api carries a PNR.
     */
    @POST("conpay_tech_process3_web_wallet.json")
    fun conPayTechProcess3WebWalletApi(
        @Query("customer_transaction_id") customerTransactionId: String,
        @Query("amount") amount: String,
        @Query("msg") encodedMsg: String,
        @Query("flag") flag: Boolean
    ): Call<String>
}
