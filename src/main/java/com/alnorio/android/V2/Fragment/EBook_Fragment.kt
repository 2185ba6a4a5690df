/*
 * Shows e-book records from the server in a two-column grid, loaded one page at a time, with an
 * optional category filter. initViews wires up the grid, pull-to-refresh, endless scrolling and a
 * category button, then makes the first request. All of these go through getData, which posts the
 * shared index and cat_id fields and appends the parsed Book records to homedata. An index of 0
 * means a fresh list: getData shows a blocking progress dialog, clears homedata and cancels this
 * fragment's earlier requests. The chosen category comes back from the bottom sheet through
 * callback, which restarts at page 0.
 */
package com.alnorio.android.V2.Fragment

import android.app.ProgressDialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.alnorio.android.ParseApplication
import com.github.clans.fab.FloatingActionButton
import com.alnorio.android.R
import com.alnorio.android.V2.Dialog.Category_BottomSheetDialog
import com.alnorio.android.V2.MyListener
import com.alnorio.android.adapter.Note_adapter
import com.alnorio.android.getset.Book
import com.alnorio.android.utils.Constants
import com.alnorio.android.utils.EndlessRecyclerViewScrollListener
import com.alnorio.android.utils.UserSharedPreferences
import com.alnorio.android.utils.Utility
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class EBook_Fragment : Fragment(), MyListener {
    /**
     * Runs when a category is picked in the sheet opened by the button. It assumes that sheet
     * exists and that cat_id is non-null, and it resets index so the filtered results replace the
     * current list.
     */
    override fun callback(cat_id: String?) {
        myRoundedBottomSheet!!.dismiss()
        this.cat_id= cat_id!!

        index = 0
        getData()
    }

    var progress: ProgressDialog? = null
    var prg: Boolean = true
    var view1: View? = null
    var recyclerView: RecyclerView? = null
    var layoutManager: GridLayoutManager? = null

    /**
     * Page number sent as the index parameter; 0 also tells getData to start a fresh list.
     */
    var index: Int = 0
    var user: UserSharedPreferences? = null
    var cat_id: String = ""
    /**
     * getData fills and clears this list in place, and it is shown through the grid's adapter,
     * which was built from this list.
     */
    var homedata: ArrayList<Book>? = null

    var myRoundedBottomSheet: Category_BottomSheetDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view1 = inflater.inflate(R.layout.notes_fragment, container, false)
        initViews()
        return view1
    }

    private fun initViews() {
        homedata = ArrayList()
        recyclerView = view1!!.findViewById<RecyclerView>(R.id.recyclerView)
        layoutManager = GridLayoutManager(activity, 2)
        recyclerView!!.layoutManager = layoutManager
        val adapter = Note_adapter(activity, homedata)
        recyclerView!!.adapter = adapter
        user = UserSharedPreferences(activity)

        // Pull-to-refresh drops the category filter and reloads from page 0.
        view1!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                prg = false
                index = 0
                cat_id=""
                getData()
            }
        })

        val scrollListener: EndlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Only request the next page while every loaded page was full (10 items)
                if (homedata!!.size % 10 == 0) {
                    // For example, after one full page of 10 items, index goes from 0 to 1 and the
                    // next request asks for index 1. An empty list also passes the check, since 0
                    // % 10 is 0.
                    index++
                    getData()
                }
            }
        }

        recyclerView!!.addOnScrollListener(scrollListener)

        cat_id=""
        getData()
        val fab= view1!!.findViewById<FloatingActionButton>(R.id.fab_bt)
        fab.setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                // A new sheet is built on each tap with this fragment as its MyListener, so the
                // picked category arrives in callback.
                myRoundedBottomSheet = Category_BottomSheetDialog(this@EBook_Fragment)
                myRoundedBottomSheet!!.show(fragmentManager!!, myRoundedBottomSheet!!.getTag())
            }

        })
    }

    fun getData() {
        // The dialog is only created on page 0, and initViews makes its first call with index 0,
        // so progress is already set when the response handlers dismiss it.
        if (index == 0) {
            progress = ProgressDialog.show(activity, null, null, true)
            progress!!.setContentView(R.layout.progressdialog)
            progress!!.setCanceledOnTouchOutside(false)
            progress!!.setCancelable(false)
            progress!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            progress!!.show()
            // Clearing here removes the old items before the new page 0 arrives.
            homedata!!.clear()
        }
        val queue: RequestQueue = ParseApplication.getRequestQueue(activity)
        val url: String= Constants.URL_new + "get_notes1"
        Utility.Logg("get_notes1", url)
        val request: StringRequest = object : StringRequest(Method.POST, url,
                Response.Listener { response ->
                    try {
                        Utility.Logg("e_book_res", "" + response)
                        val obj: JSONObject = JSONObject(response)
                        // A non-success status adds nothing, but the dialog, spinner and empty
                        // view are still updated in the finally block.
                        if (obj.getString("status") == "success") {
                            val jr: JSONArray= obj.getJSONArray("data")
                            Log.e("jr ", "" + jr.length().toString())
                            // An empty data array adds nothing and leads to the no-data view.
                            for (i in 0..jr.length() - 1) {
                                val jsonObj: JSONObject= jr.getJSONObject(i)
                                // Every key is read with getString, so a record missing any key
                                // throws JSONException and the rest of the page is skipped; the
                                // finally block still updates the grid, dialog, spinner and empty view.
                                val book: Book=Book(jsonObj.getString("id"),jsonObj.getString("name"),jsonObj.getString("image"),jsonObj.getString("file"),jsonObj.getString("type"),jsonObj.getString("status"),jsonObj.getString("price"),jsonObj.getString("discount"),jsonObj.getString("access"))
                                homedata!!.add(book)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } finally {
                        recyclerView!!.adapter!!.notifyDataSetChanged()
                        if (progress!!.isShowing) {
                            progress!!.dismiss()
                        }
                        view1!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false);
                        // With no items, the no-data layout replaces the grid; otherwise the grid
                        // is shown and that layout is hidden.
                        if (homedata!!.size <= 0) {
                            view1!!.findViewById<RelativeLayout>(R.id.tv_nodata).visibility = View.VISIBLE
                            recyclerView!!.visibility = View.GONE
                        } else {
                            view1!!.findViewById<RelativeLayout>(R.id.tv_nodata).visibility = View.GONE
                            recyclerView!!.visibility = View.VISIBLE
                        }
                    }
                }, Response.ErrorListener {
                    // A failed request unblocks the screen and stops the spinner.
                    recyclerView!!.adapter!!.notifyDataSetChanged()
                    progress?.dismiss()
                    view1!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
                }
        ) {
            // Sent as a form body. sector is added only when a category is set, so an unfiltered
            // request carries just type, index and user_id.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String>  = HashMap()
                params.put("type", "ebook")
                params.put("index", index.toString() + "")
                params.put("user_id", user!!.getuserId())
                if (cat_id.length>0) {
                    params.put("sector", cat_id)
                }
                Log.e("e_bookpdfparams", "" + params.toString())
                return params
            }
        }
        // Volley keeps no cached copy of this response, so every page is fetched from the network.
        request.setShouldCache(false)
        // A fresh list drops the answers still due for the old one.
        request.setTag(this)
        // Cancelling before the add keeps the new request, which carries the same tag, from being
        // cancelled along with the old ones.
        if (index == 0) queue.cancelAll(this)
        queue.add(request)
    }
}
