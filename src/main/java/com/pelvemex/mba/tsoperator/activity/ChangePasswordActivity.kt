/*
 * Lets a logged-in user change their password. At start the screen reads the authentication token
 * from the saved login response. A button tap runs local checks on the three password fields, and
 * only when all pass does it copy them into fields and send a change-password request through
 * ApiRepo. ApiRepo answers through the ApiListener callbacks success, error or failure, and each
 * one shows a toast and logs a Firebase event. Only a response with code 200 closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.change_password.User
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_change_password.*

import retrofit2.Call

class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "ChangePasswordActivity"
    /**
     * These three fields are filled only after every check in onClick passes, so changePasswordApi
     * always sends values that were checked.
     */
    private var oldPassword: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""
    private lateinit var changePasswordUrl: String
    /**
     * Stays empty when no login response or token is saved, and the request is still sent with
     * that empty value.
     */
    private var authToken = ""
    private var deviceId = ""

    fun setColorTheme(){
        // If no color response is saved, nothing is recolored and the layout's own colors remain.
        ModelPreferencesManager.getAppColorResponse()?.let {
            /// Button color
            val buttonColor = it.iconsAndButtonsColor
            var btnOk :Button = findViewById(R.id.btnChangePassword)
            changeColorCode(buttonColor,btnOk,11,it.textTitleColor)

            // Header
            var toolBar : Toolbar = findViewById(R.id.toolbar)
            changeColorCode(it.navBgColor,toolBar,3,it.textTitleColor)

            // tool back
            var tvBack : TextView = findViewById(R.id.tv_back)
            changeColorCode(it.textFieldPlaceholderColor,tvBack,0,it.textFieldPlaceholderColor)

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
            // would crash this screen during onCreate.
            val color = Color.parseColor(it.textFieldPlaceholderColor)
            val backImg = findViewById<ImageView>(R.id.toolbar_image_back)
            backImg.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        updateFirebase("changepassword", "changePassword",this)
        // Runs after setContentView because both init and setColorTheme look up views from the
        // inflated layout.
        init()
        // Set App Color Theme.
        setColorTheme()
    }

    private fun init() {
        tv_back.text = getString(R.string.changePassword)
        getPrefData()
        clickListener()
    }

    private fun getPrefData() {
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        loginResponse?.let {
            it.body?.customer?.authenticationToken?.let { token -> authToken = token }
        }

    }

    private fun changePasswordApi(){
        val changePasswordRequest = ChangePasswordRequest()
        val user= User()
        user.oldPassword=oldPassword
        user.password=password
        user.passwordConfirmation=confirmPassword
        changePasswordRequest.user=user
        val call: Call<LoginModel>
        // The !! throws NullPointerException if APIClient.client is null.
        val apiService: ApiInterface = APIClient.client!!.create(
            ApiInterface::class.java)
        call = apiService.changePassword(deviceId,authToken,changePasswordRequest)

        // The request's string form is logged and passed to ApiRepo together with this activity as
        // listener and the progress bar.
        changePasswordUrl = call.request().toString()
        Log.d(TAG, "changePasswordCall: changePasswordUrl $changePasswordUrl")

        ApiRepo.callRetrofit(call,this,changePasswordUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        val loginResponse = response as LoginModel
        // On 200 the body message is shown and the screen closes. The success event is still
        // logged because finish does not stop the rest of this method.
        if (loginResponse.code == 200) {
            loginResponse.body!!.message?.let { toast(it) }

            finish()
            updateFirebase("changepassword", "changePasswordSuccess",this)

        }
        else if (loginResponse.code == 422 && loginResponse.success.toString().isNotEmpty()) {
            // This branch covers 422 when success has non-empty text and shows the body message;
            // every other code shows the top-level message instead. Both branches log a failure
            // event.
            loginResponse.body!!.message?.let { toast(it) }
            updateFirebase("changepassword", "changePasswordFailure",this)
        }
        else {
            loginResponse.message?.let { toast(it) }
            updateFirebase("changepassword", "changePasswordFailure",this)
        }
    }

    override fun error(error: String) {
        toast(error)
        updateFirebase("changepassword", "changePasswordFailure",this)
    }

    override fun failure(message: String, url: String) {
        toast(message)
        updateFirebase("changepassword", "changePasswordFailure",this)
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnChangePassword.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btnChangePassword -> {
                // Checks run in order, and the first one that fails shows its toast and ends the
                // handler. For example, old "abc" with a new password "1234567" (7 characters)
                // stops at the 8-character minimum, so the confirmation field is never checked.
                if(etOldPassword.text!!.isEmpty()){
                    toast(getString(R.string.pleaseEnterOldPassword))
                }
                else if(etPassword.text!!.isEmpty()){
                    toast(getString(R.string.pleaseEnterPassword))
                }
                else if(etPassword.text!!.toString().length<8){
                    toast(getString(R.string.passwordMinimum8Characters))
                }
                else if(etConfirmPassword.text!!.isEmpty()){
                    toast(getString(R.string.pleaseEnterConfirmPassword))
                }
                else if(etPassword.text.toString() != etConfirmPassword.text.toString()){
                    toast(getString(R.string.passwordMismatch))
                }
                else{
                    oldPassword = etOldPassword.text.toString()
                    password = etPassword.text.toString()
                    confirmPassword = etConfirmPassword.text.toString()
                    // Network is checked only after the fields are copied. When offline, the
                    // values are kept but no request is sent.
                    if(isNetworkAvailable(this)) {
                        changePasswordApi()
                    }
                    else{
                        noNetworkToast(this)
                    }
                }
            }

        }
    }

}
