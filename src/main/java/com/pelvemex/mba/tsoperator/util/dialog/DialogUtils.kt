/*
 * Builds and shows the app's modal dialogs, each from a fresh AlertDialog, either through the
 * builder's title, message and buttons or by inflating a layout and wiring its views to listener
 * callbacks. The companion object holds the one shared value, colorCodes, which getPrefColor
 * refreshes from ModelPreferencesManager when alertFunction or smartMilesOTPDialog tint their
 * positive button after showing. Every custom-layout dialog except imageDialog is non-cancelable,
 * so it closes only through its own buttons or through the dialog handed to a listener.
 * imageDialog fetches a bitmap on an AsyncTask and fills the already inflated view when the task
 * finishes, and customListDialog fills a RecyclerView through setDescriptionAdapter.
 */
package com.pelvemex.mba.tsoperator.util.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.DealsAdapter
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class DialogUtils {
    companion object {
        /**
         * Starts as a default AppColorCodes and is overwritten only by getPrefColor, so it keeps
         * the last stored value when the preferences later return null.
         */
        var colorCodes: AppColorCodes = AppColorCodes()
        private val TAG: String = DialogUtils ::class.simpleName.toString()

        /**
         * Copies the stored color response into colorCodes only when one exists, and otherwise
         * leaves the previous value in place.
         */
        private fun getPrefColor() {
            if (ModelPreferencesManager.getAppColorResponse() != null) {
                colorCodes = ModelPreferencesManager.getAppColorResponse()!!
            }
        }

        /**
         * Shows a non-cancelable two-button dialog whose positive and negative buttons forward to
         * okClick and cancelClick, and returns the shown dialog so the caller can dismiss it
         * later.
         */
        fun alertFunction(
            context: Context?, title: String, message: String, btnOk: String, btnCancel: String,
            alertDialogListener: AlertDialogListener
        ): AlertDialog {
            // Throws NullPointerException for a null context before any dialog is built.
            var builder = AlertDialog.Builder(context!!)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(
                btnOk
            ) { _, _ ->
                alertDialogListener.okClick()
            }
            builder.setNegativeButton(
                btnCancel
            ) { _, _ ->
                alertDialogListener.cancelClick()
            }

            // for customize ok button color
            val alertDialog = builder.create()
            // The dialog must be shown before getButton, because AlertDialog creates its buttons
            // only then and getButton would otherwise return null.
            alertDialog.show()
            // A missing button or a color string that Color.parseColor cannot read is only logged,
            // and the button keeps its theme color.
            try {
                getPrefColor()
                val buttonok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF5722"
                // yields the opaque color 0xFFFF5722.
                buttonok.setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
            return alertDialog
        }

        fun showOkDialog(
            context: Context,
            title: String,
            msg: String,
            isCancelable: Boolean,
            okBtn: String,
            okListener: DialogInterface.OnClickListener
        ): AlertDialog {
            // A show() failure (e.g. the activity is finishing) is only logged, and the unshown
            // dialog is still returned.
            val dialog =
                AlertDialog.Builder(context).create()
            dialog.setTitle(title)
            dialog.setMessage(msg)
            // Unlike the other dialogs here, cancelability is left to the caller.
            dialog.setCancelable(isCancelable)
            // The two-argument setButton places the text and listener on the positive button.
            dialog.setButton(okBtn, okListener)
            try {
                dialog.show()
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
            return dialog
        }

        /**
         * Shows the feedback layout with a drawable icon, a message and one button; the dialog can
         * only be closed through that button.
         */
        fun customSingleButtonDialog(
            context: Context, message: String, buttonText: String, res: Int,
            dialogButtonListener: DialogButtonListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            // Inflating with a null parent drops the root view's layout params, and the dialog
            // sizes the view itself once setView attaches it.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)
            dialog.setCancelable(false)

            view.findViewById<ImageView>(R.id.img_icon).setImageResource(res)
            view.findViewById<TextView>(R.id.tvContent).setText(message)
            view.findViewById<Button>(R.id.btn_okay).text = buttonText

            // The dialog is cancelled before the callback runs, so the listener can open another
            // dialog without stacking it over this one.
            view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                dialog.cancel()
                dialogButtonListener.onOkButtonClick()
            }
            dialog.setView(view)
            dialog.show()
        }

        fun customMultipleButtonDialog(
            context: Context, title: String, message: String, hint: String,
            buttonLeft: String, buttonCenter: String, buttonRight: String,
            dialogMultiButtonListener: DialogMultiButtonListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp_coupon, null)
            dialog.setCancelable(false)

            view.findViewById<TextView>(R.id.tvTitle).setText(title)
            view.findViewById<TextView>(R.id.tvContent).setText(message)

            view.findViewById<Button>(R.id.btn_left).text = buttonLeft
            view.findViewById<Button>(R.id.btn_center).text = buttonCenter
            view.findViewById<Button>(R.id.btn_right).text = buttonRight

            // Only the left button closes the dialog itself before notifying the listener.
            view.findViewById<Button>(R.id.btn_left).setOnClickListener {
                dialog.cancel()
                dialogMultiButtonListener.onLeftButtonClick()
            }
            // The center button leaves the dialog open and passes three empty strings, because
            // this layout has no name, email or phone fields.
            view.findViewById<Button>(R.id.btn_center).setOnClickListener {
                dialogMultiButtonListener.onCenterButtonClick("", "", "")
            }
            // The right button passes the typed OTP and the dialog itself, so the listener decides
            // whether to close it, for example after checking the code.
            view.findViewById<Button>(R.id.btn_right).setOnClickListener {
                dialogMultiButtonListener.onRightButtonClick(
                    view.findViewById<TextInputEditText>(R.id.etOtp).text.toString(), dialog, "", "", ""
                )
            }
            dialog.setView(view)
            dialog.show()
        }

        /**
         * Shows a cancelable image dialog, so back or an outside tap dismisses it; the image is
         * downloaded in the background while the dialog is already visible.
         */
        fun imageDialog(context: Context, imageUrl: String) {
            val dialog = AlertDialog.Builder(context).create()
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_offer, null)
            dialog.setCancelable(true)

            /* Async to load bitmap */
            class MyAsync(
                imageUrl: String
            ) : AsyncTask<Void?, Void?, Bitmap?>() {
                // Holds the URL handed to the constructor for use on the background thread.
                private var src: String

                init {
                    src = imageUrl
                }

                // Opens the URL through FirebasePerfUrlConnection.instrument so Firebase
                // Performance records the request, then decodes the response body straight into a
                // bitmap.
                override fun doInBackground(vararg params: Void?): Bitmap? {
                    try {
                        val aURL = URL(src)
                        val conn: HttpURLConnection =  FirebasePerfUrlConnection.instrument(aURL.openConnection()) as HttpURLConnection
                        conn.doInput = true
                        try {
                            conn.connect()
                            val aInput: InputStream = conn.inputStream
                            // use closes the stream even if decoding throws, and decodeStream
                            // returns null when the body is not a decodable image.
                            val bm: Bitmap? = aInput.use { BitmapFactory.decodeStream(it) }
                            return bm
                        } finally {
                            conn.disconnect()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return null
                    }
                }

                // Runs on the main thread after the download, so touching the dialog's views here
                // is allowed; a null bitmap leaves the image view empty.
                override fun onPostExecute(bitmap: Bitmap?) {
                    super.onPostExecute(bitmap)
                    Log.d("TAG", "bitmap=====> $bitmap")
                    // dialogLayout is captured from the enclosing function, so the task updates
                    // the same view that setView attaches.
                    dialogLayout.findViewById<PhotoView>(R.id.img_offer).setImageBitmap(bitmap)
                    dialogLayout.findViewById<PhotoView>(R.id.img_offer).scaleType =
                        ImageView.ScaleType.FIT_XY
                }
            }

            // Starting the task before show is fine, because the layout is already inflated and
            // the result lands in it whenever the download finishes.
            MyAsync(imageUrl).execute()
            dialog.setView(dialogLayout)
            dialog.show()
        }

        /**
         * Shows a non-cancelable deals list whose button row depends on authToken, and each button
         * cancels the dialog before calling its listener method.
         */
        fun customListDialog(
            authToken: String, context: Context, descriptionList: List<String>,
            dialogListListener: DialogListListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_deals, null)
            dialog.setCancelable(false)

            // An empty token shows layout_buttons and hides btn_okay, while a token such as "abc"
            // hides that row and shows only btn_okay.
            if (authToken.isEmpty()) {
                view.findViewById<LinearLayout>(R.id.layout_buttons).visible()
                view.findViewById<Button>(R.id.btn_okay).gone()
            } else {
                view.findViewById<LinearLayout>(R.id.layout_buttons).gone()
                view.findViewById<Button>(R.id.btn_okay).visible()
            }
            setDescriptionAdapter(context, view, descriptionList)
            view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                dialog.cancel()
                dialogListListener.onOkayButtonClick()
            }
            view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                dialog.cancel()
                dialogListListener.onCancelButtonClick()
            }
            view.findViewById<Button>(R.id.btn_signup).setOnClickListener {
                dialog.cancel()
                dialogListListener.onSignupButtonClick()
            }
            dialog.setView(view)
            // setDealsDialogVisibility is passed false each time this dialog is about to be shown.
            setDealsDialogVisibility(false)
            dialog.show()
        }

        /**
         * Attaches a vertical, non-reversed list of the description strings to rvDescription.
         */
        private fun setDescriptionAdapter(
            context: Context?, view: View,
            descriptionList: List<String>
        ) {
            val layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL, false
            )
            view.findViewById<RecyclerView>(R.id.rvDescription).layoutManager = layoutManager
            // The adapter receives the application context, and a null context throws
            // NullPointerException here.
            val dealsAdapter = DealsAdapter(context?.applicationContext!!, descriptionList)
            view.findViewById<RecyclerView>(R.id.rvDescription).adapter = dealsAdapter
        }

        /**
         * Shows prefilled name, phone and email as text views; tapping one swaps it for an edit
         * field seeded with the same value, and the center and right buttons report whichever
         * value each field now holds.
         */
        fun autoSignupDialog(
            context: Context, res: Int, showSkipButton: Boolean, title: String,
            message: String, name: String, phone: String, email: String,
            buttonLeft: String, buttonCenter: String, buttonRight: String,
            dialogMultiButtonListener: DialogMultiButtonListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_auto_signup, null)
            dialog.setCancelable(false)

            // showSkipButton only toggles visibility; the left button keeps its click handler
            // either way.
            if (showSkipButton) view.findViewById<Button>(R.id.btn_left).visible()
            else view.findViewById<Button>(R.id.btn_left).gone()

            view.findViewById<ImageView>(R.id.img_title).setImageResource(res)
            view.findViewById<TextView>(R.id.tvTitle).setText(title)
            view.findViewById<TextView>(R.id.tvContent).setText(message)

            view.findViewById<Button>(R.id.btn_left).text = buttonLeft

            view.findViewById<TextView>(R.id.tvName).text = name
            view.findViewById<TextView>(R.id.tvPhone).text = phone
            view.findViewById<TextView>(R.id.tvEmail).text = email

            view.findViewById<Button>(R.id.btn_center).text = buttonCenter
            view.findViewById<Button>(R.id.btn_right).text = buttonRight

            //  name related code
            view.findViewById<TextView>(R.id.tvName).setOnClickListener {
                // Seeding the edit field with the original value lets the user change it rather
                // than retype it.
                view.findViewById<TextInputEditText>(R.id.etName).setText(name)
                view.findViewById<TextView>(R.id.tvName).gone()
                view.findViewById<TextInputLayout>(R.id.etNameParent).visible()
            }
            //  phone related code
            view.findViewById<TextView>(R.id.tvPhone).setOnClickListener {
                view.findViewById<TextInputEditText>(R.id.etPhone).setText(phone)
                view.findViewById<TextView>(R.id.tvPhone).gone()
                view.findViewById<TextInputLayout>(R.id.etPhoneParent).visible()
            }
            // Email follows the same swap as name and phone: hide the text view and reveal the
            // seeded edit field.
            view.findViewById<TextView>(R.id.tvEmail).setOnClickListener {
                view.findViewById<TextInputEditText>(R.id.etEmail).setText(email)
                view.findViewById<TextView>(R.id.tvEmail).gone()
                view.findViewById<TextInputLayout>(R.id.etEmailParent).visible()
            }
            // The left button closes the dialog and reports the skip without any field values.
            view.findViewById<Button>(R.id.btn_left).setOnClickListener {
                dialog.cancel()
                dialogMultiButtonListener.onLeftButtonClick()
            }
            // Cancelling first is harmless here because the inflated views stay readable after the
            // dialog closes.
            view.findViewById<Button>(R.id.btn_center).setOnClickListener {
                dialog.cancel()
                // A non-empty edit field wins, otherwise the original text is used; if the user
                // taps the name and clears it, the empty field falls back to tvName, which still
                // holds the original name.
                val toEditName =
                    if (view.findViewById<TextInputEditText>(R.id.etName).text!!.isNotEmpty()) {
                        view.findViewById<TextInputEditText>(R.id.etName).text.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvName).text.toString()
                    }

                val toEditEmail =
                    if (view.findViewById<TextInputEditText>(R.id.etEmail).text!!.isNotEmpty()) {
                        view.findViewById<TextInputEditText>(R.id.etEmail).text.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvEmail).text.toString()
                    }

                val toEditPhone =
                    if (view.findViewById<TextInputEditText>(R.id.etPhone).text!!.isNotEmpty()) {
                        view.findViewById<TextInputEditText>(R.id.etPhone).text.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvPhone).text.toString()
                    }
                dialogMultiButtonListener.onCenterButtonClick(toEditName, toEditEmail, toEditPhone)
            }
            // Reads the same three values as the center button, but the dialog stays open until
            // the listener returns.
            view.findViewById<Button>(R.id.btn_right).setOnClickListener {

                val toRegisterName =
                    if (view.findViewById<TextInputEditText>(R.id.etName).text!!.isNotEmpty()) {
                        view.findViewById<TextInputEditText>(R.id.etName).text.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvName).text.toString()
                    }

                val toRegisterEmail =
                    if (view.findViewById<TextInputEditText>(R.id.etEmail).text!!.isNotEmpty()) {
                        view.findViewById<TextInputEditText>(R.id.etEmail).text.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvEmail).text.toString()
                    }

                val toRegisterPhone =
                    if (view.findViewById<TextInputEditText>(R.id.etPhone).text!!.isNotEmpty()) {
                        view.findViewById<TextInputEditText>(R.id.etPhone).text.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvPhone).text.toString()
                    }
                dialogMultiButtonListener.onRightButtonClick(
                    "", dialog, toRegisterName, toRegisterEmail, toRegisterPhone
                )
                // Cancelling after the callback means the listener sees the dialog still showing
                // and can use it while handling registration.
                dialog.cancel()
            }
            dialog.setView(view)
            dialog.show()
        }

        /**
         * Shows a non-cancelable OTP entry dialog that never closes itself; the close icon and the
         * login button hand the dialog to the listener, which must dismiss it.
         */
        fun otpValidationDialog(
            context: Context, res: Int, title: String, message: String, buttonRight: String,
            alertOTPDialogListener: AlertOTPDialogListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp_validation, null)
            dialog.setCancelable(false)

            view.findViewById<ImageView>(R.id.img_title).setImageResource(res)
            view.findViewById<TextView>(R.id.tvTitle).setText(title)
            view.findViewById<TextView>(R.id.tvContent).setText(message)

            view.findViewById<Button>(R.id.btn_right).text = buttonRight

            view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
                alertOTPDialogListener.onCloseClick(dialog)
            }
            // Resend only notifies the listener and leaves the dialog and the typed OTP as they
            // are.
            view.findViewById<TextView>(R.id.tvResendOtp).setOnClickListener {
                alertOTPDialogListener.onResendClick()
            }
            view.findViewById<Button>(R.id.btn_right).setOnClickListener {
                // The OTP text is read at tap time, so it may be empty if nothing was typed.
                alertOTPDialogListener.onLoginClick(
                    view.findViewById<TextInputEditText>(R.id.etOtp).text.toString(), dialog
                )
            }
            dialog.setView(view)
            dialog.show()
        }

        /**
         * Shows a non-cancelable message that only the close icon dismisses, with no callback to
         * the caller.
         */
        fun referAndEarnDialog(context: Context, message: String) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_refer_and_earn, null)
            dialog.setCancelable(false)

            view.findViewById<TextView>(R.id.tvContent).setText(message)
            view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
                dialog.cancel()
            }
            dialog.setView(view)
            dialog.show()
        }

        /**
         * Shows a non-cancelable one-button dialog forwarding to okClick and tints the button the
         * same way alertFunction does, returning the shown dialog.
         */
        fun smartMilesOTPDialog(
            context: Context?,
            title: String,
            message: String,
            btnOk: String,
            alertDialogListener: AlertDialogListener
        ): AlertDialog {
            // Throws NullPointerException for a null context before the builder is created.
            var builder = AlertDialog.Builder(context!!)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(
                btnOk
            ) { _, _ ->
                alertDialogListener.okClick()
            }

            // for customize ok button color
            val alertDialog = builder.create()
            // show precedes the color step for the same reason as in alertFunction: the positive
            // button does not exist until then.
            alertDialog.show()
            try {
                getPrefColor()
                val buttonok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                buttonok.setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
            return alertDialog
        }
    }
}
