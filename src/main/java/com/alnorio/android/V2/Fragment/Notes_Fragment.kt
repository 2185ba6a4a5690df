/*
 * Shows notes in a two-column grid, loaded page by page from a POST endpoint and optionally
 * filtered by a category chosen in a bottom sheet. initViews builds the list, wires
 * pull-to-refresh, endless scrolling and the category button, then loads the first page. Every
 * path sets index and cat_id before calling getData, which sends both as request parameters.
 * Responses append Book rows to homedata, the same list the adapter holds, then notify the adapter
 * and switch between the grid and the empty-state view.
 */
package com.alnorio.android.V2.Fragment

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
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
import org.json.JSONException
import org.json.JSONObject

class Notes_Fragment : Fragment(), MyListener {
    var view1: View? = null
    var recyclerView: RecyclerView? = null
    var layoutManager: GridLayoutManager? = null
    /**
     * Page number sent to the server as "index"; 0 means a fresh list, which also clears homedata
     * and shows the blocking dialog in getData.
     */
    var index = 0
    var prg = true
    var user: UserSharedPreferences? = null
    var progress: ProgressDialog? = null
    /**
     * Shared with Note_adapter by reference, so clearing or adding here changes what the grid
     * shows once the adapter is notified.
     */
    var homedata: ArrayList<Book>? = null
    var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null
    var myRoundedBottomSheet: Category_BottomSheetDialog? = null
    /**
     * Empty means no category filter, and getParams then omits the "sector" parameter.
     */
    var cat_id = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view1 = inflater.inflate(R.layout.notes_fragment, container, false)
        initViews()
        return view1
    }

    private fun initViews() {
        homedata = ArrayList()
        recyclerView = view1!!.findViewById<RecyclerView>(R.id.recyclerView)
        layoutManager = GridLayoutManager(activity, 2)
        recyclerView!!.layoutManager = layoutManager
        // The adapter gets the homedata instance itself, so later updates only need
        // notifyDataSetChanged.
        recyclerView!!.adapter = Note_adapter(activity, homedata)
        user = UserSharedPreferences(activity)

        view1!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh resets to page 0 and drops the category filter, so the
                    // unfiltered first page is reloaded from scratch.
                    prg = false
                    index = 0
                    homedata!!.clear()
                    cat_id = ""
                    getData()
                }
            })

        endlessRecyclerViewScrollListener =
            object : EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    Log.e("onLoadMore: ", "loadmore")
                    Log.e("onLoadMore:1", homedata!!.size.toString() + "")
                    // a full page of 10 means more items may be available
                    if (homedata!!.size % 10 == 0) {
                        // Example: a first page of 10 items gives 10 % 10 == 0, so index goes from
                        // 0 to 1; with 15 items, 15 % 10 == 5, so no request is sent.
                        index = index + 1
                        getData()
                    }
                }
            }

        recyclerView!!.addOnScrollListener(endlessRecyclerViewScrollListener!!)

        view1!!.findViewById<FloatingActionButton>(R.id.fab_bt).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The fragment passes itself as the MyListener, so the sheet reports the chosen
                // category through callback.
                myRoundedBottomSheet = Category_BottomSheetDialog(this@Notes_Fragment)
                myRoundedBottomSheet!!.show(fragmentManager!!, myRoundedBottomSheet!!.tag)
            }
        })

        cat_id = ""
        getData()
    }

    fun getData() {
        if (index == 0) {
            progress = ProgressDialog.show(activity, null, null, true)
            progress!!.setContentView(R.layout.progressdialog)
            progress!!.setCanceledOnTouchOutside(false)
            progress!!.setCancelable(false)
            progress!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progress!!.show()
            // Clearing only on page 0 makes a first page replace the list, while later pages
            // append to it.
            homedata!!.clear()
        }
        val queue: RequestQueue = ParseApplication.getRequestQueue(activity)
        val url: String = Constants.URL_new + "get_notes1"
        Utility.Logg("get_notes1", url)
        val request: StringRequest = object : StringRequest(Request.Method.POST, url,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        Utility.Logg("get_notes_res", response + "")
                        val jObj = JSONObject(response)
                        if (jObj.getString("status") == "success") {
                            val jData = jObj.getJSONArray("data")
                            Log.e("jr", jData.length().toString() + "")
                            var i = 0
                            // Each item is appended as it is parsed, so a missing key throws on
                            // that item, leaving earlier items of the page in the list and
                            // skipping the rest.
                            while (i < jData.length()) {
                                val jdata = jData.getJSONObject(i)
                                val book = Book(
                                    jdata.getString("id"),
                                    jdata.getString("name"),
                                    jdata.getString("image"),
                                    jdata.getString("file"),
                                    jdata.getString("type"),
                                    jdata.getString("status"),
                                    jdata.getString("price"),
                                    jdata.getString("discount"),
                                    jdata.getString("access")
                                )
                                homedata!!.add(book)
                                i++
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } finally {
                        // Runs after success, a non-success status or a parse failure, so the grid
                        // always reflects whatever was added.
                        recyclerView!!.adapter!!.notifyDataSetChanged()
                        // The dialog is dismissed even when status is not "success" or the page
                        // does not parse, so a failed page does not leave the screen blocked.
                        if (progress!!.isShowing) progress!!.dismiss()
                        view1!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing =
                            false
                        // An empty result hides the grid and shows the no-data view; any rows flip
                        // it back.
                        if (homedata!!.size <= 0) {
                            Log.e("in", "inn")
                            view1!!.findViewById<View>(R.id.tv_nodata).visibility = View.VISIBLE
                            recyclerView!!.visibility = View.GONE
                        } else {
                            view1!!.findViewById<View>(R.id.tv_nodata).visibility = View.GONE
                            recyclerView!!.visibility = View.VISIBLE
                        }
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    // A failed request unblocks the screen and stops the spinner.
                    recyclerView!!.adapter!!.notifyDataSetChanged()
                    // The dialog is created only on a page-0 call, so progress stays null until
                    // the first such call.
                    progress?.dismiss()
                    view1!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
            }) {
            protected override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["type"] = "notes"
                // user comes from initViews, so getParams relies on initViews having run before
                // any request is built.
                params["user_id"] = user!!.getuserId()
                params["index"] = index.toString()
                // The filter is sent only after the bottom sheet has set a non-empty category.
                if (cat_id.length > 0) {
                    params["sector"] = cat_id
                }
                Log.e("notes_pdfparams", params.toString() + "")
                return params
            }
        }
        // Caching is off, so a page with the same parameters is always fetched again from the
        // server.
        request.setShouldCache(false)
        // A fresh list drops the answers still due for the old one.
        request.setTag(this)
        // Canceling before adding keeps the new request alive while dropping older ones tagged
        // with this fragment; later pages keep earlier requests running.
        if (index == 0) queue.cancelAll(this)
        queue.add(request)
    }

    /**
     * Invoked by the bottom sheet: it is dismissed, the category stored, and index reset so
     * getData clears the list and loads the filtered first page; a null cat_id throws here.
     */
    override fun callback(cat_id: String?) {
        myRoundedBottomSheet!!.dismiss()
        this.cat_id = cat_id!!
        index = 0
        getData()
    }

}
