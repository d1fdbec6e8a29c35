/*
 * Runs a two-step password recovery screen. The user types an email or mobile number and asks the
 * server for a reset. An email gets a confirmation dialog. A mobile number gets a key back and
 * switches the screen to an OTP and new-password form, whose submit sends a second request. Both
 * requests go through ApiRepo.callRetrofit with this activity as the listener. success() tells the
 * replies apart by comparing the request string it receives with the one stored when each call was
 * built. The Generate OTP click sets emailOrMobile, resetWithOtp and, through its reply, otpKey,
 * which the reset click then reads.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.User
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_forgot_password.*
import retrofit2.Call

/**
 * Acts as click handler for every button on the screen and as ApiListener for both network calls,
 * so all user and server events meet in onClick and success.
 */
class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = "ForgotPasswordActivity"
    /**
     * action, controller and format are fixed values copied into every reset request.
     */
    private var action: String = "reset_password_with_mobile_number"
    private var controller: String = "api2"
    private var format: String = "json"
    /**
     * Holds the string form of the last forgot-password request; success() matches incoming
     * replies against it.
     */
    private lateinit var forgotPasswordUrl: String
    private lateinit var emailOrMobile: String
    /**
     * True selects the mobile path. Both the Generate OTP click and the mode toggle button write
     * this flag.
     */
    private var resetWithOtp: Boolean = false
    /**
     * Key returned by the forgot-password reply and sent back in the reset request. It is cleared
     * only when a reset submit finds emailOrMobile empty.
     */
    private var otpKey: String = ""
    private lateinit var resetPasswordUrl: String


    fun setColorTheme() {
        // When no saved color response exists, the layout keeps its default colors.
        ModelPreferencesManager.getAppColorResponse()
            ?.let { colorCodeResponse ->
                changeColorCode(colorCodeResponse.navBgColor, toolbar, 3, colorCodeResponse.textTitleColor);
                toolbar_image_back.setColorFilter(
                    Color.parseColor(
                        colorCodeResponse.textFieldPlaceholderColor
                    ), PorterDuff.Mode.SRC_IN
                );
                changeColorCode(colorCodeResponse.textFieldPlaceholderColor, tv_back, 0, colorCodeResponse.textFieldPlaceholderColor);
                changeColorCode(colorCodeResponse.iconsAndButtonsColor, tv_having_account, 0, colorCodeResponse.textTitleColor)
                changeColorCode(colorCodeResponse.iconsAndButtonsColor, text_signup, 0, colorCodeResponse.textTitleColor)
                changeColorCode(colorCodeResponse.iconsAndButtonsColor, btnLogin, 11, colorCodeResponse.textTitleColor)
                changeColorCode(colorCodeResponse.textTitleColor, btnLoginWithOtp, 11, colorCodeResponse.iconsAndButtonsColor)
                changeColorCode(colorCodeResponse.iconsAndButtonsColor, btnGenerateOtp, 11, colorCodeResponse.textTitleColor)
                changeColorCode(colorCodeResponse.iconsAndButtonsColor, btnResetSubmit, 11, colorCodeResponse.textTitleColor)

            };
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)


        init()
        // The theme is applied after init(), so it colors views that already have their listeners
        // and logo set.
        setColorTheme()
    }

    private fun init() {
        tv_back.text = getString(R.string.forgotPassword_)
        clickListener()

        // Falls back to bigLogo when the mobile login logo URL is null or empty.
        if (!AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(img_logo)
        } else {
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnGenerateOtp.setOnClickListener(this)
        btnResetSubmit.setOnClickListener(this)
        btnLoginWithOtp.setOnClickListener(this)
        tv_having_account.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val const = "[a-zA-Z]".toRegex()
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.tv_having_account -> {
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.btnGenerateOtp -> {
                emailOrMobile = etEmailMobile.text.toString()
                if (emailOrMobile.isEmpty()) {
                    toast(this, resources.getString(R.string.pleaseEnterMobileEmail))
                } else if (emailOrMobile.contains(const)) {
                    // The typed input sets the mode here, overriding whatever the toggle button
                    // last chose.
                    resetWithOtp = false
                    if (!isEmailValid(emailOrMobile)) {
                        toast(this, resources.getString(R.string.enterValidEmail))
                    } else {
                        if (isNetworkAvailable(this))
                            forgotPasswordApi()
                        else
                            noNetworkToast(this)
                    }
                } else {
                    resetWithOtp = true
                    // Only a minimum length is enforced. For example, with phoneNumCount 10, a
                    // 9-digit entry shows a toast built from the count between two strings.
                    if (emailOrMobile.length < AppData.phoneNumCount) {
                        toast(
                            this,
                            resources.getString(R.string.pleaseEnter) + " " + AppData.phoneNumCount + " " + resources.getString(
                                R.string.digitMobileNumber
                            )
                        )
                    } else {
                        if (isNetworkAvailable(this))
                            forgotPasswordApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            R.id.btnResetSubmit -> {
                when {
                    // emailOrMobile is the value captured at the last Generate OTP click, not the
                    // field's current text.
                    emailOrMobile.isEmpty() -> {
                        otpKey = ""
                        toast(this, resources.getString(R.string.pleaseEnterMobileEmail))
                    }

                    etOtp.text!!.isEmpty() -> toast(this, resources.getString(R.string.pleaseEnterOtp))

                    etPassword.text!!.isEmpty() -> toast(this, resources.getString(R.string.pleaseEnterNewPassword))

                    // Passwords need at least 8 characters, so a 7-character "abc1234" is rejected
                    // before the confirm checks run.
                    etPassword.text.toString().length < 8 -> toast(this, resources.getString(R.string.passwordLength8Characters))

                    etConfirmPassword.text!!.isEmpty() -> toast(this, resources.getString(R.string.pleaseEnterConfirmPassword))

                    // Runs only after both password fields are known to be non-empty, so an empty
                    // confirm field gets its own message first.
                    etPassword.text.toString() != etConfirmPassword.text.toString() -> toast(this, resources.getString(R.string.passwordConfirmMismatch))

                    else -> {
                        val resetPasswordRequest = ResetPasswordRequest()
                        resetPasswordRequest.key = otpKey
                        resetPasswordRequest.newPassword = etPassword.text.toString()
                        resetPasswordRequest.confirmPassword = etConfirmPassword.text.toString()
                        resetPasswordRequest.newOtp = etOtp.text.toString()
                        // The stored email-or-mobile value goes into mobileNumber whichever path
                        // produced it.
                        resetPasswordRequest.mobileNumber = emailOrMobile
                        resetPasswordRequest.action = action
                        resetPasswordRequest.controller = controller
                        resetPasswordRequest.format = format
                        if (isNetworkAvailable(this))
                            resetPasswordApi(resetPasswordRequest)
                        else
                            noNetworkToast(this)
                    }
                }
            }

            // Switches between email and mobile entry. The button then shows the label for the
            // other mode. The max length becomes 100 for email and 10 for mobile.
            R.id.btnLoginWithOtp -> {
                val filterMaxLength: InputFilter
                var digit = 100
                if (resetWithOtp) {
                    btnLoginWithOtp.text = resources.getString(R.string.loginWithOtp)
                    txtInputMobile.hint = resources.getString(R.string.email_id)
                    resetWithOtp = false
                } else {
                    btnLoginWithOtp.text = resources.getString(R.string.loginWithUsername)
                    txtInputMobile.hint = resources.getString(R.string.mobileNumber)
                    resetWithOtp = true
                    digit = 10
                }
                filterMaxLength = InputFilter.LengthFilter(digit)
                // Assigning a new array replaces every input filter previously set on the field,
                // not just the length filter.
                etEmailMobile.filters = arrayOf(filterMaxLength)
            }
        }
    }

    private fun resetPasswordApi(resetPasswordRequest: ResetPasswordRequest) {
        // A fresh ApiInterface is created on each submit from the shared client.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val resetPasswordCall: Call<ResetPasswordModel>
        resetPasswordCall = apiInterface.resetPassword(resetPasswordRequest)
        // The request's string form is saved before dispatch so that success() can recognise this
        // reply by equality with the url it is given.
        resetPasswordUrl = resetPasswordCall.request().toString()
        Log.d(TAG, "resetPasswordCall: resetPasswordUrl $resetPasswordUrl")

        // The same string is handed to callRetrofit, and progress_bar goes with it along with the
        // activity.
        ApiRepo.callRetrofit(
            resetPasswordCall,
            this,
            resetPasswordUrl,
            this,
            progress_bar,
            this
        )
    }

    private fun forgotPasswordApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val forgotPasswordCall: Call<ForgotPasswordModel>
        val forgotPasswordRequest = ForgotPasswordRequest()
        val user = User()
        // Exactly one of mobileNumber or email is filled, chosen by resetWithOtp.
        if (resetWithOtp)
            user.mobileNumber = emailOrMobile
        else
            user.email = emailOrMobile

        forgotPasswordRequest.user = user
        forgotPasswordCall = apiInterface.forgotPassword(forgotPasswordRequest)
        forgotPasswordUrl = forgotPasswordCall.request().toString()
        Log.d(TAG, "forgotPasswordCall: forgotPasswordUrl $forgotPasswordUrl")

        ApiRepo.callRetrofit(
            forgotPasswordCall,
            this,
            forgotPasswordUrl,
            this,
            progress_bar,
            this
        )
    }

    override fun success(url: String, response: Any) {
        // Replies are routed by string equality against the two stored request strings. A url
        // matching neither is ignored.
        if (url == forgotPasswordUrl) {
            val forgotPasswordModel = response as ForgotPasswordModel
            // The status code is compared as the string "200", not as a number.
            if (forgotPasswordModel.code == "200") {
                val body = forgotPasswordModel.body
                otpKey = body!!.key.toString()
                Log.d(TAG, "otp received")
                // On the mobile path, a non-empty key hides the entry form and shows the reset
                // form. An empty key leaves the entry form and Generate OTP button visible so the
                // user can try again.
                if (resetWithOtp) {
                    if (otpKey.isNotEmpty()) {
                        main_layout.gone()
                        layoutResetPassword.visible()
                        btnGenerateOtp.gone()

                    } else {
                        main_layout.visible()
                        layoutResetPassword.gone()
                        btnGenerateOtp.visible()

                    }

                } else {
                    // On the email path there is no OTP step. A dialog that cannot be cancelled
                    // confirms the sent instructions, and OK returns to MainActivity.
                    val builder = AlertDialog.Builder(this)
                    //set title for alert dialog
                    builder.setTitle(resources.getString(R.string.success))
                    //set message for alert dialog
                    builder.setMessage(resources.getString(R.string.passwordResetInstructionSent))

                    //performing positive action
                    builder.setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                        intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    // Create the AlertDialog
                    val alertDialog: AlertDialog = builder.create()
                    // Set other dialog properties
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }
            } else {
                // Shows the top-level message and then the body message, each only if present. It
                // then restores the entry form. Exceptions here are only logged.
                try {
                    forgotPasswordModel.message?.let { toast(this, it) }
                    val body = forgotPasswordModel.body
                    body?.message?.let { toast(this, it) }
                    main_layout.visible()
                    layoutResetPassword.gone()
                    btnGenerateOtp.visible()
                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg ${e.message}")
                }
            }
        } else if (url == resetPasswordUrl) {
            try {
                val genericResponse = response as ResetPasswordModel
                val statusCode = genericResponse.code
                val msg = genericResponse.message
                // A null body becomes "", so the comparison below never sees null.
                val body = genericResponse.body ?: ""
                Log.d(TAG, "statusCode $statusCode body $body")
                // A reply counts as success if either the code is "200" or the body reads
                // "Password Changed", even when the code differs. Otherwise only the server
                // message, if any, is shown.
                if (statusCode == "200" || body == "Password Changed") {
                    toast(this, resources.getString(R.string.passwordChangedSuccess))
                    intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    msg?.let { toast(this, it) }
                }
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
        }
    }

    /**
     * Errors only show a toast; the screen state and stored values stay unchanged.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    /**
     * The url is not used, so the user sees the same toast whichever request failed.
     */
    override fun failure(message: String, url: String) {
        toast(this, message)
    }
}
