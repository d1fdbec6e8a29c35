/*
 * Lists the shared cancellationPolicies in a vertical RecyclerView. onCreateView inflates the
 * layout and calls init, which takes the current policy list. init then has setPolicyAdapter
 * attach a layout manager and adapter to rvCancellationPolicies. There is no empty-state view
 * here, so an empty list leaves the RecyclerView blank.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CancellationPolicyAdapter
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.util.common.cancellationPolicies
import kotlinx.android.synthetic.main.fragment_bus_policies.view.*

class BusPoliciesFragment : Fragment() {
    private val TAG = BusPoliciesFragment::class.java.simpleName
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var cancellationPolicyAdapter: CancellationPolicyAdapter
    private lateinit var cancellationPolicyList: List<CancellationPolicyModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bus_policies, container, false)
        init(rootView)
        return rootView
    }

    private fun init(rootView: View) {
        // The list is read when the view is created, so policies set later appear only when the
        // view is rebuilt.
        cancellationPolicyList = cancellationPolicies

        setPolicyAdapter(rootView)
    }

    private fun setPolicyAdapter(root: View) {
        layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        root.rvCancellationPolicies.layoutManager = layoutManager

        // The adapter is built with the application context rather than the activity.
        cancellationPolicyAdapter = CancellationPolicyAdapter(lifecycleActivity!!.applicationContext, cancellationPolicyList)
        root.rvCancellationPolicies.adapter = cancellationPolicyAdapter
    }
}
