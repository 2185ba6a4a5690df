/*
 * Binds Book objects from the caller's list into single_allcourses_double_layout cells. Each bind
 * loads the book's image through Glide from Constants.URL_Image and writes the name and both
 * prices. It also hides the buy label and sets a click listener on the cell layout. The listener
 * checks the book's access when tapped, not when bound, and then either opens the file URL in
 * PDF_View under "pdf" or shows the alert shared with Video_list_adapter.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnorio.android.PDF_View;
import com.alnorio.android.R;
import com.alnorio.android.getset.Book;
import com.alnorio.android.utils.Constants;

import java.util.ArrayList;

/**
 * Note and e-book cells (image, name, price) over the caller's list, which the caller fills and
 * clears. A tap opens the file in PDF_View when access is "true", else the no-access alert.
 */
public class Note_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context cs;
    ArrayList<Book> data;

    public Note_adapter(Context context, ArrayList<Book> data) {
        cs = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_allcourses_double_layout, parent, false);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder0 viewHolder0 = (ViewHolder0) holder;
        // Final so the listener captures this Book; a new listener replaces the old one on each
        // bind.
        final Book book = data.get(position);
        Glide.with(cs).load(Constants.URL_Image + book.getImage()).into(viewHolder0.iv_banner);
        viewHolder0.tv_title.setText(book.getName());
        // The discount is shown as the current price: price "500" with discount "299" shows "₹
        // 299" beside "₹500" struck through.
        viewHolder0.tv_price.setText("₹ " + book.getDiscount());
        viewHolder0.tv_cutPrice.setText("₹" + book.getPrice());
        // OR-ing keeps the view's existing paint flags and adds strike-through; setting the flag
        // again on a recycled cell changes nothing further.
        viewHolder0.tv_cutPrice.setPaintFlags(viewHolder0.tv_cutPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Hidden on every bind rather than at creation, so no cell of this list shows it.
        viewHolder0.rp_buy.setVisibility(View.GONE);
        viewHolder0.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // equalsIgnoreCase accepts "true", "TRUE" or "True"; any other value, empty
                // included, shows the alert, while a null access throws NullPointerException on
                // tap.
                if (book.getAccess().equalsIgnoreCase("true")) {
                    Intent i = new Intent(cs, PDF_View.class);
                    // The file name is appended to the same files base URL used for the images.
                    i.putExtra("pdf", Constants.URL_Image + book.getFile());
                    cs.startActivity(i);
                } else {
                    Video_list_adapter.AlertOpen(cs);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView tv_title, tv_price, tv_cutPrice, rp_buy;
        ImageView iv_banner;
        LinearLayout layout;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_cutPrice = itemView.findViewById(R.id.tv_cutPrice);
            rp_buy = itemView.findViewById(R.id.rp_buy);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
