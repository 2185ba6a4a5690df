/*
 * Loads sector data for a bottom sheet as soon as its view exists. onCreateView inflates the
 * layout and keeps it in view1, then initl reads the user preferences, sets the grid layout and
 * starts the request. That order matters: getParams dereferences user, and the response callback
 * finds the grid through view1. The POST to get_sector runs asynchronously on the shared Volley
 * queue.
 */
package com.alnorio.android.V2.Dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.alnorio.android.ParseApplication
import com.zennoza.CustomClass.RounderBorderDialog.RoundedBottomSheetDialogFragment
import com.alnorio.android.R
import com.alnorio.android.V2.MyListener
import com.alnorio.android.adapter.SetocrAdapter_Bottom
import com.alnorio.android.utils.Constants
import com.alnorio.android.utils.UserSharedPreferences

import org.json.JSONObject

/**
 * Bottom sheet that lists sectors in a three-column grid. lis is passed to the adapter for item
 * callbacks. A sheet the system restores has no listener, so it closes.
 */
class Category_BottomSheetDialog(var lis: MyListener? = null) : RoundedBottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }
    var setocrAdapter: SetocrAdapter_Bottom? = null
    /**
     * Set in onCreateView before initl runs; the response callback later reads it to reach the
     * grid.
     */
    lateinit var view1:View
    var user: UserSharedPreferences? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.category_bottom, container, false)
        view1 = view
        initl(view)
        return view
    }
    fun initl(view: View) {
        user = UserSharedPreferences(activity)

        // Span count 3 puts three items per row; for example, 7 sectors fill rows of 3, 3 and 1.
        val manager = GridLayoutManager(activity, 3)
        view1.findViewById<RecyclerView>(R.id.recyclerView2).setLayoutManager(manager)

        loadSectors()
    }
    private fun loadSectors() {
    val queue = ParseApplication.getRequestQueue(activity)

    var url = Constants.URL_new + "get_sector"
    // Only spaces are encoded here; every other character passes through unchanged.
    url = url.replace(" ", "%20")
    Log.e("url ", url)
    val request: StringRequest = object : StringRequest(
        Method.POST, url,
        object : Response.Listener<String> {
            override fun onResponse(response: String) {
                Log.e("response school recored", response)

                try {

                    // An empty body, or a status other than success, leaves the grid without an
                    // adapter. JSON errors are caught and logged, which also leaves it empty.
                    if (response.length > 0) {

                        val jObj = JSONObject(response)

                        if (jObj.getString("status") == "success") {
                            // A new adapter is built for each successful reply and replaces any
                            // adapter already on the grid.
                            setocrAdapter = SetocrAdapter_Bottom(activity, jObj.getJSONArray("data"),lis)
                            view1.findViewById<RecyclerView>(R.id.recyclerView2).setAdapter(setocrAdapter)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("get_sector", "" + e)
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // Network failures and timeouts are only logged, so the grid stays empty.
                Log.e("imagevolley_error", error.toString())
            }
        }) {
        // Volley calls this when it builds the POST body and sends the two values form-encoded.
        @Throws(AuthFailureError::class)
        override fun getParams(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["ref_code"] = user!!.getcode()
            params["user_id"] = user!!.getuserId()
            Log.e("submit params", "" + params.toString())
            return params
        }
    }
    // Each attempt first waits up to 20000 ms; the retry count and backoff multiplier keep
    // Volley's defaults.
    request.setRetryPolicy(
        DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )
    // Queuing dispatches the request asynchronously, so loadSectors returns before any reply
    // arrives.
    queue.add(request)
}
}
