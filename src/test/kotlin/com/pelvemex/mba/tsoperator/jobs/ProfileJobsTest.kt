/*
 * Exercises the account and profile screens end to end under Robolectric. Each test opens the app
 * and usually logs in, then fills and clicks views on a real activity. It then checks the toasts,
 * the next started activity, the stored login response, or what the backend hands back. Small
 * helpers read the latest toast, read or fill a view by id, and report the selected state and
 * city. The picture test registers PicProvider, which serves a temporary file that the test writes
 * before the provider is set up.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import backend.BackendStub

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.ForgotPasswordActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.PersonalDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import kotlinx.android.synthetic.main.activity_change_password.btnChangePassword
import kotlinx.android.synthetic.main.activity_change_password.etOldPassword
import kotlinx.android.synthetic.main.activity_forgot_password.btnGenerateOtp
import kotlinx.android.synthetic.main.activity_forgot_password.btnResetSubmit
import kotlinx.android.synthetic.main.activity_forgot_password.etEmailMobile
import kotlinx.android.synthetic.main.activity_forgot_password.etOtp
import kotlinx.android.synthetic.main.activity_forgot_password.layoutResetPassword

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.Locale
import javax.imageio.ImageIO

class ProfileJobsTest : JobTest() {
    /**
     * Returns null when no toast has been shown, so a comparison with a string just fails instead
     * of throwing.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun Activity.put(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Gives two entries, state first and then city; an entry is null when its spinner has nothing
     * selected, so the result compares directly with a two-item list.
     */
    private fun place(a: Activity) = listOf(R.id.spinnerState, R.id.spinnerCity).map { a.findViewById<Spinner>(it).selectedItem?.toString() }
    /**
     * The wait holds the test until the form shows the logged-in customer's loaded name, so later
     * edits start from the filled form rather than an empty one.
     */
    private fun profile() = Robolectric.buildActivity(EditPersonalDetails::class.java).setup().get()
        .also { a -> idleUntil { text(a, R.id.etName) == "Asha" } }

    @Test
    fun forgotPasswordResetsItWithTheMobileOtpThenLogsIn() {
        openApp()
        val a = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        a.etEmailMobile.setText("9876543210")
        a.btnGenerateOtp.performClick()
        idleUntil { a.layoutResetPassword.isShown }
        val otp = BackendStub.lastOtp("9876543210")!!
        // Builds a wrong OTP of the same length by swapping only the last digit: "482917" becomes
        // "482910", and "482910" becomes "482911", so it never equals the real code.
        a.etOtp.setText(otp.dropLast(1) + if (otp.endsWith("0")) "1" else "0")
        a.put(R.id.etPassword, "newsecret1")
        a.put(R.id.etConfirmPassword, "newsecret2")
        // The mismatch toast is asserted right after the click with no wait, so the test expects
        // the screen itself to catch differing passwords before any server reply.
        a.btnResetSubmit.performClick()
        assertEquals(a.getString(R.string.passwordConfirmMismatch), toast())
        a.put(R.id.etConfirmPassword, "newsecret1")
        a.btnResetSubmit.performClick()
        // An OTP refusal comes back from the server, so this check waits instead of asserting at
        // once.
        idleUntil { toast() == "Invalid OTP" }
        // The real code goes in only after both refusals, with the matching passwords still in the
        // fields.
        a.etOtp.setText(otp)
        a.btnResetSubmit.performClick()
        // Success shows up as the screen starting another activity; it must also be finishing, and
        // logging in with the new password proves the reset.
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertTrue(a.isFinishing)
        logIn(password = "newsecret1")
    }

    @Test
    fun changePasswordShowsTheServersRefusalThenChangesIt() {
        openApp()
        logIn()
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        a.etOldPassword.setText("wrong-one")
        a.put(R.id.etPassword, "newsecret1")
        a.put(R.id.etConfirmPassword, "newsecret1")
        a.btnChangePassword.performClick()
        // The refusal text comes from the server reply, which is why the check waits for it.
        idleUntil { toast() == "Old password is incorrect" }
        // The test treats "secret123" as the current password, so this attempt must succeed and
        // close the screen.
        a.etOldPassword.setText("secret123")
        a.btnChangePassword.performClick()
        idleUntil { a.isFinishing }
        logIn(password = "newsecret1")
    }

    @Test
    fun editedProfileIsReadBackFromTheServer() {
        openApp()
        logIn()
        val a = profile()
        a.put(R.id.etName, "Asha K")
        settle()
        // Picks the second city of the list; the checks below expect that choice to read back as
        // Mysuru in Karnataka.
        a.findViewById<Spinner>(R.id.spinnerCity).setSelection(1)
        a.findViewById<Button>(R.id.btnUpdate).performClick()
        idleUntil { a.isFinishing }
        // The new name must already be in the stored login response by the time the screen
        // finishes.
        assertEquals("Asha K", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.firstName)
        // A fresh edit screen must show the saved state and city, and saving it unchanged must
        // keep both, as PersonalDetails then shows.
        val again = Robolectric.buildActivity(EditPersonalDetails::class.java).setup().get()
        settle()
        assertEquals(listOf("Karnataka", "Mysuru"), place(again))
        again.findViewById<Button>(R.id.btnUpdate).performClick()
        idleUntil { again.isFinishing }
        val p = Robolectric.buildActivity(PersonalDetails::class.java).setup().get()
        idleUntil { text(p, R.id.etName) == "Asha K" }
        assertEquals(listOf("Karnataka", "Mysuru"), place(p))
    }

    @Test
    fun mobileNumberChangesAfterTheOtpIsVerified() {
        openApp()
        logIn()
        val a = profile()
        a.findViewById<Button>(R.id.btnEditPhoneNumber).performClick()
        val send = ShadowAlertDialog.getLatestAlertDialog()
        send.findViewById<EditText>(R.id.etMobileNumber).setText("9000000001")
        send.findViewById<Button>(R.id.btnSendOtp).performClick()
        // The verify step opens a new AlertDialog, so the wait ends once the latest dialog is no
        // longer the send dialog.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != send }
        val verify = ShadowAlertDialog.getLatestAlertDialog()
        // A wrong code is tried first and must yield the "Invalid OTP" toast before the real one
        // is entered.
        verify.findViewById<EditText>(R.id.etOtp).setText("000000")
        verify.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        idleUntil { toast() == "Invalid OTP" }
        verify.findViewById<EditText>(R.id.etOtp).setText(BackendStub.lastOtp("9000000001"))
        verify.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        idleUntil { text(a, R.id.etPhoneNumber) == "9000000001" }
        // After success neither dialog may still show, the stored mobile number must change, and
        // no server-error toast may have appeared at any point.
        assertFalse(verify.isShowing || send.isShowing)
        assertEquals("9000000001", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.mobileNumber)
        assertFalse(ShadowToast.showedToast(a.getString(R.string.server_error)))
    }

    @Test
    fun pickedPhotoIsUploadedAsTheProfilePicture() {
        openApp()
        logIn()
        // Encodes a 2x2 RGB image as PNG bytes; the same bytes fill the provider's file and the
        // resolver stream, and they are compared with the server's copy at the end.
        val bytes = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        File(System.getProperty("java.io.tmpdir"), "jobsA2-pic.jpg").writeBytes(bytes)
        // The authority matches the uri below, so resolving it reaches PicProvider.
        Robolectric.setupContentProvider(PicProvider::class.java, "jobsa2.pics")
        val uri = Uri.parse("content://jobsa2.pics/me.jpg")
        // The image view reads the picked image as a stream (the host cannot close a provider's file there).
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        val a = profile()
        a.findViewById<android.view.View>(R.id.layoutProfilePic).performClick()
        // Tapping the picture must start an ACTION_PICK activity for a result; the reply carries
        // the content uri as its data.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idleUntil { ShadowToast.showedToast("Profile picture updated") }
        val token = ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.authenticationToken
        // The uploaded picture is fetched straight from the backend URL with the customer's token
        // and must match the picked bytes exactly.
        assertArrayEquals(bytes, URL(System.getProperty("backend.url") + "profile_pic.jpg?auth_token=$token").readBytes())
    }

    @Test
    fun logoutClearsTheStoredLoginAndReopensHome() {
        openApp()
        logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Switching to the More tab builds its rows later, hence the wait until the logout row is
        // shown.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        idleUntil { home.findViewById<TextView>(R.id.tvLogout)?.isShown == true }
        home.findViewById<TextView>(R.id.tvLogout).performClick()
        // Confirming the dialog must clear the stored login and start Home again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ModelPreferencesManager.getLoginResponse() == null }
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedLanguageIsAppliedWhileItsMoreRowStaysHidden() {
        openApp()
        // The language is stored before Home is built, so the screen must apply it when it is
        // created.
        ModelPreferencesManager.putSelectedLanguage("in")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The expected value goes through Locale rather than the literal "in", so it matches
        // however Java normalises that language code.
        assertEquals(Locale("in").language, home.resources.configuration.locales[0].language)
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        // No login happens in this test, so the login row marks the More tab as ready; the
        // change-language row must stay hidden despite the stored language.
        idleUntil { home.findViewById<TextView>(R.id.tvLogin)?.isShown == true }
        assertFalse(home.findViewById<TextView>(R.id.tvChangeLanguage).isShown)
    }
}

/** The gallery's content provider: serves the picked image. */
class PicProvider : ContentProvider() {
    /**
     * This is the same temporary path the test writes before registering the provider; every uri
     * opens this one file read-only.
     */
    private val file = File(System.getProperty("java.io.tmpdir"), "jobsA2-pic.jpg")
    override fun onCreate() = true
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Answers any query, whatever its projection or selection, with one row whose display name is
     * "me.jpg".
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("me.jpg")) }
    override fun openTypedAssetFile(uri: Uri, type: String, o: android.os.Bundle?) =
        if (type == "image/*") throw java.io.FileNotFoundException() else super.openTypedAssetFile(uri, type, o)
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Writes are not supported: insert returns no uri, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
