/*
 * Shows fixed step-by-step payment instructions. onCreateView inflates and keeps the layout in
 * root, and onResume writes the text into it on every resume, so onCreateView must run first.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelvemex.mba.tsoperator.R

class MobileBankingFragment : Fragment() {

    companion object {
        fun newInstance() = MobileBankingFragment()
    }

    private lateinit var root: View

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_mobile_banking, container, false)
        return root
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Runs on every resume, so the text is reset each time rather than once.
     */
    private fun init() {
        // The steps are hard-coded, not string resources, and each one ends with " \n" so it shows
        // on its own line; changing the wording means editing this literal.
        root.findViewById<TextView>(R.id.tvMobileBankingFragment).text = "Go to Mandiri Internet Banking website: https://ibank.bankmandiri.co.id/retail3/ \n" +
                "Login with your USER ID and PIN \n" +
                "Select Payment \n" +
                "Select Multi Payment \n" +
                "Select My Account Number \n" +
                "Select Xendit 88908 as service provider \n" +
                "Select Virtual Account Number \n" +
                "Enter your virtual account number \n" +
                "Go to confirmation page 1"
    }
}
