/*
 * Shows Quality items as single-choice rows with a filled or empty check mark, and passes a url on
 * when the given continue text view is tapped. Tapping a row clears isSelected on every item, sets
 * it on that row and rebinds all rows. Binding a selected row copies its url into selectedUrl. So
 * selectedUrl follows the last selected row that was bound, not the click itself.
 */
package com.alnorio.android.V2.Dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alnorio.android.NewActivity.NewVideoActivity
import com.alnorio.android.R
import com.alnorio.android.getset.Quality

import java.util.ArrayList

class Quality_Selction_Adapter(val context: Context?, val list: ArrayList<Quality>, val textView: TextView) : RecyclerView.Adapter<Quality_Selction_Adapter.ViewHolder>() {
    var selectionChanged = false
    var selectedUrl = ""
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.tv)
        val ivother: ImageView = itemView.findViewById(R.id.ivother)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Quality_Selction_Adapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.locationselection_adapteritem, parent, false))
    }

    override fun onBindViewHolder(holder: Quality_Selction_Adapter.ViewHolder, position: Int) {
        holder.tv.setText(list[position].quality)
        if (list.get(position).isSelected) {

            selectedUrl = list.get(position).url
            holder.ivother.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.check_filled))

        } else {
            holder.ivother.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.check_unfilled))
        }

        holder.itemView.setOnClickListener {
            selectionChanged = true
            // Clearing every flag keeps at most one item selected; for example, tapping row 2 of 4
            // leaves only item 2 set.
            for (i in 0..list.size - 1) {
                list.get(i).isSelected = false
            }
            list.get(position).isSelected = true
            // Rebinding every row redraws the marks and, through onBindViewHolder, refreshes
            // selectedUrl.
            notifyDataSetChanged()
        }
        // context must be a NewVideoActivity. The handler is set again on each bind and sends
        // selectedUrl as it is at click time.
        textView.setOnClickListener {

            (context as NewVideoActivity).setvideo_quality(selectedUrl)

        }

    }

    override fun getItemCount(): Int {
        return list.size
    }


}
