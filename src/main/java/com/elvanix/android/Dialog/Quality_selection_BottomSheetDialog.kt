package com.elvanix.android.Dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alnorio.android.R
import com.alnorio.android.V2.Dialog.Quality_Selction_Adapter
import com.alnorio.android.getset.Quality

import java.util.ArrayList

/**
 * Shows the given qualities as a list. The adapter changes isSelected on items of this same list,
 * so the caller's list holds the latest choice. A sheet the system restores has no list, so it
 * closes.
 */
class Quality_selection_BottomSheetDialog(var list: ArrayList<Quality> = ArrayList()) : RoundedBottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.dialog_location_selection, container, false)
        initl(view)
        return view
    }

    fun initl(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(LinearLayoutManager(activity))
        // The continue view goes to the adapter, which attaches its click handler.
        view.findViewById<RecyclerView>(R.id.recyclerview).setAdapter(Quality_Selction_Adapter(activity, list, view.findViewById<TextView>(R.id.tvcontinue)))
    }

}
