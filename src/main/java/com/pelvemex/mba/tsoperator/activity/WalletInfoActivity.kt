/*
 * Shows the customer's wallet balance and transaction history, with a search box that filters
 * transactions. Setup builds four tabs linked to a ViewPager, applies stored theme colors and
 * requests the balance, and onResume requests it again. Both requests go through
 * ApiRepo.callRetrofit with this activity as listener, and success tells them apart by whether the
 * URL string contains "get_customer_balance". A balance reply fills the balance texts and then
 * starts the transactions request. The list that comes back builds WalletAdapter, which search
 * later filters by transaction number.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.WalletAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import retrofit2.Call
import java.text.DecimalFormat

class WalletInfoActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    private val TAG = WalletInfoActivity::class.java.simpleName
    private var authToken: String = ""
    /**
     * Holds the request string of the most recent call; each request overwrites it before passing
     * it to callRetrofit as the url that success later routes on.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * Assigned only when a non-empty transaction list arrives, so until then any access throws,
     * which is why search wraps its use in a try.
     */
    private lateinit var walletAdapter: WalletAdapter
    /**
     * Full list from the last non-empty transactions reply; search always filters from this, never
     * from a previous filtered result.
     */
    private var transactionList: ArrayList<TransactionData> = ArrayList()
    private var filteredTransactionList: ArrayList<TransactionData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_wallet_activity)
        init()
        setColorTheme()
        // Only afterTextChanged acts, so every edit reruns the whole search against the full list.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(sequence: Editable) {
                search(sequence.toString())
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

    }

    /**
     * Case-insensitive substring match on transactionNumber: typing "ab" keeps a transaction
     * numbered "TXN-AB12". Entries whose number is null are never kept, and text with no
     * characters keeps every entry that has a number.
     */
    private fun search(text: String) {
        // A fresh list on each call, so the adapter is handed a new list rather than a copy of the
        // previous filter.
        filteredTransactionList = ArrayList()
        for (ticket in transactionList) {
            Log.d("""$TAG text """, """${ticket.transactionNumber}   $text""")
            if (ticket.transactionNumber != null) {
                if (ticket.transactionNumber?.toLowerCase().toString().contains(text.toLowerCase())) {
                    filteredTransactionList.add(ticket)
                }
            }
        }
        // Catches the uninitialized walletAdapter when the user types before any transactions have
        // loaded.
        try {
            walletAdapter.filterList(filteredTransactionList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        firebaseLogEvent(this, "wallet_info", "wallet_info", "Wallet info page")
        findViewById<TextView>(R.id.tv_back).text = this@WalletInfoActivity.getString(R.string.wallet)
        // authToken keeps its initial value when no stored login carries a token, and both wallet
        // requests send it as given.
        val loginDetails = ModelPreferencesManager.loginResponse
        if (loginDetails?.body?.customer?.authenticationToken != null)
            authToken = loginDetails.body?.customer?.authenticationToken.toString()

        tabLayout = findViewById(R.id.tabs_transaction_type)
        viewPager = findViewById(R.id.viewpager_transactions)

        // These four tabs give tabCount, which is passed to WalletAdapter when transactions load.
        tabLayout.addTab(tabLayout.newTab().setText("ALL"))
        tabLayout.addTab(tabLayout.newTab().setText("BOOKINGS"))
        tabLayout.addTab(tabLayout.newTab().setText("CANCELLATION"))
        tabLayout.addTab(tabLayout.newTab().setText("CASHBACK"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        findViewById<Button>(R.id.button_add_money).setOnClickListener {
            intent = Intent(this, AddMoneyActivity::class.java)
            startActivity(intent)
        }

        // This listener moves the tab when the user swipes, and the tab listener below moves the
        // page when a tab is picked, so both stay in step.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // Click wiring comes before the first balance request.
        clickListener()
        getCustomerBalance()
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this@WalletInfoActivity)
        findViewById<ImageView>(R.id.img_info).setOnClickListener(this@WalletInfoActivity)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            // Builds a new bottom sheet on each tap from a freshly inflated layout.
            R.id.img_info -> {

                val dialog = BottomSheetDialog(this)
                val view = layoutInflater.inflate(R.layout.wallet_info_information_layout, null)
                dialog.setCancelable(true)
                dialog.setContentView(view)
                dialog.show()
                // For a wallet without promotions, the promotional heading and detail in the sheet
                // are hidden after it is shown.
                if (!AppData.isPromotionalWallet()) {
                    gone(view.findViewById(R.id.promotionalDetail))
                    gone(view.findViewById(R.id.promotionalHeading))
                }


            }
        }
    }

    /**
     * The progress bar and this listener go to callRetrofit, and the reply comes back through
     * success, error or failure.
     */
    private fun getCustomerBalance() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<Wallet> = apiInterface.getCustomerBalance(authToken)
        // The request string must contain "get_customer_balance" for success to treat the reply as
        // a balance, because both calls return Wallet.
        ticketDetailUrl = call.request().toString()

        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
                call,
                this,
                ticketDetailUrl,
                this@WalletInfoActivity,
                findViewById<ProgressBar>(R.id.progress_bar),
                this@WalletInfoActivity
        )
    }

    /**
     * Called only from success after a balance reply, so transactions always load after the
     * balance.
     */
    private fun getAllTransactions() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<Wallet> = apiInterface.getAllTransactions(authToken)
        ticketDetailUrl = call.request().toString()

        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
                call,
                this,
                ticketDetailUrl,
                this@WalletInfoActivity,
                findViewById<ProgressBar>(R.id.progress_bar),
                this@WalletInfoActivity
        )
    }

    override fun success(url: String, response: Any) {
        // Both requests are typed Call<Wallet>, so every successful reply is cast to Wallet.
        val walletResponse = response as Wallet
        if (url.contains("get_customer_balance")) {
            // The pattern always gives two decimals: 12.5 becomes "12.50" and a missing value
            // (0.0) becomes "0.00".
            val f = DecimalFormat("0.00")
            val promoBalance: String = f.format(
                walletResponse.body?.promotonalBalance ?: 0.0
            )
            val nonPromoBalance: String = f.format(walletResponse.body?.balance ?: 0.0)
            // For a promotional wallet the total is the sum of both balances: promo 2.5 plus
            // balance 10 shows "12.50". Otherwise it is the plain balance, and the promotional
            // line is hidden.
            val totalWalletBalance: String = if (AppData.isPromotionalWallet()) {
                visible(findViewById<CardView>(R.id.cardLayout))
                visible(findViewById<TextView>(R.id.text_promotion_balance))
                findViewById<TextView>(R.id.text_promotion_balance).text =
                    "" + this.getString(R.string.promotional) + " : " + AppData.currencyType + " " + promoBalance
                f.format((walletResponse.body?.promotonalBalance ?: 0.0) + (walletResponse.body?.balance ?: 0.0))
            } else {
                gone(findViewById<TextView>(R.id.text_promotion_balance))
                f.format(walletResponse.body?.balance ?: 0.0)
            }
            // The non-promotional line is set in both cases, even when the promotional line is
            // hidden.
            findViewById<TextView>(R.id.text_non_promotion_balance).text =
                "" + this.getString(R.string.nonPromotional) + " : " + AppData.currencyType + " " + nonPromoBalance
            findViewById<TextView>(R.id.text_wallet_balance).text =
                AppData.currencyType + " " + totalWalletBalance
            // Balance loaded; now fetch the transaction history
            getAllTransactions()
        } else {
            when {
                // A missing body or an empty list leaves transactionList and any existing adapter
                // unchanged, and only toasts the message when one is present.
                walletResponse.body == null || walletResponse.body?.transactionList?.isNotEmpty() != true -> {
                    if (walletResponse.message != null)
                        toast(this@WalletInfoActivity, walletResponse.message.toString())
                }
                else -> {

                    transactionList = walletResponse.body?.transactionList ?: ArrayList()

                    // A new adapter is built on each successful load, so each onResume refresh
                    // replaces the pages and drops the filter that search last applied.
                    walletAdapter = WalletAdapter(
                        this@WalletInfoActivity,
                        supportFragmentManager,
                        tabLayout.tabCount,
                        transactionList
                    )
                    viewPager.adapter = walletAdapter
                }
            }
        }

    }

    /**
     * Errors only toast, so a failed balance call never starts the transactions request.
     */
    override fun error(error: String) {
        toast(this@WalletInfoActivity, error)
    }

    override fun failure(message: String, url: String) {
        toast(this@WalletInfoActivity, message)
    }

    /**
     * Runs after onCreate on every start, so the first launch sends the balance request twice:
     * once from init and once here.
     */
    override fun onResume() {
        super.onResume()
        getCustomerBalance()
    }


    /**
     * Does nothing when no color response is stored. Each view is recolored through
     * changeColorCode with its own mode number and the title text color.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.appColorResponse
        if (appColorResponse != null) {
            var colorCode = appColorResponse.navBgColor
            changeColorCode(colorCode, findViewById<Toolbar>(R.id.toolbar), 3, appColorResponse.textTitleColor)
            colorCode = appColorResponse.iconsAndButtonsColor
            changeColorCode(
                colorCode,
                findViewById<Button>(R.id.button_add_money),
                11,
                appColorResponse.textTitleColor
            )
            colorCode = appColorResponse.iconsAndButtonsColor
            changeColorCode(
                colorCode,
                findViewById<TextView>(R.id.text_wallet_balance),
                0,
                appColorResponse.textTitleColor
            )
            colorCode = appColorResponse.iconsAndButtonsColor
            changeColorCode(
                colorCode,
                findViewById<TabLayout>(R.id.tabs_transaction_type),
                5,
                appColorResponse.textTitleColor
            )
            // The back label uses the placeholder color for both color arguments.
            colorCode = appColorResponse.textFieldPlaceholderColor
            changeColorCode(
                colorCode,
                findViewById<TextView>(R.id.tv_back),
                0,
                appColorResponse.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException on a malformed string. SRC_IN tints
            // the back arrow fully while keeping its shape.
            val color = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)


        }
    }

}
