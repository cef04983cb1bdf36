/*
 * Displays one status group of orders, passed in as a parcelable list through the fragment
 * arguments. newInstance writes the list under "Orders", and onCreate reads it back into orders.
 * onViewCreated then shows either a no-orders message or a vertical RecyclerView backed by
 * ProductAdapter.
 */
package com.spark.debla.features.myOrders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.myOrders.Product
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.showView
import kotlinx.android.synthetic.main.fragment_orders.*

class OrdersFragment : Fragment() {

    companion object {
        fun newInstance(list: ArrayList<Product>): OrdersFragment {
            val fragment = OrdersFragment()
            val bundle = Bundle()
            // The "Orders" key must match the one read in onCreate.
            bundle.putParcelableArrayList("Orders", list)
            fragment.arguments = bundle

            return fragment
        }
    }

    // This field is assigned only when arguments exist, so the fragment must be created through
    // newInstance before its view is built.
    private lateinit var orders: ArrayList<Product>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // The !! throws if the arguments lack the "Orders" list.
            orders = arguments!!.getParcelableArrayList("Orders")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_orders, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty list reuses the error layout with its retry button hidden, since there is
        // nothing to reload.
        if (orders.isEmpty()) {
            btnRetry.hideView()
            llError.showView()
            tvError.text = getString(R.string.orders_no_orders)

            ImageLoader.with(AppUtils.getContext())
                .load(R.drawable.ic_no_data)
                .into(ivError)
        } else {
            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val adapter = ProductAdapter(orders)

            rvOrders.layoutManager = linearLayoutManager
            rvOrders.adapter = adapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
