/*
 * Shows a fixed "Internet Banking" heading. onCreateView inflates the layout and keeps it in root;
 * onResume sets the text on every resume, so root must already be assigned by then.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelvemex.mba.tsoperator.R

class InternetBankingFragment : Fragment() {

    companion object {
        fun newInstance() = InternetBankingFragment()
    }

    private lateinit var root: View

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_internet_banking, container, false)
        return root
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    private fun init() {
        root.findViewById<TextView>(R.id.tvInternetBankingFragment).text = "Internet Banking"
    }
}
