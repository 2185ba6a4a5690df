/*
 * Lists test series with its own rows while using CourseListAdapter's payment flow. The
 * constructor passes data and title to the parent, but the rows come from the TestSeries list, and
 * type is set to "test". Tapping Buy on an unbought series with a positive price builds an order
 * id, stores it and the order type in preferences, and then calls generateTokenforPayment with the
 * price, name and id.
 */
package com.alnorio.android.V2.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnorio.android.R;
import com.alnorio.android.V2.Fragment.HomeTestSeries_fragment;
import com.alnorio.android.adapter.CourseListAdapter;
import com.alnorio.android.getset.TestSeries;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Test series rows (name, image, price, Buy or Purchased). Buy goes through CourseListAdapter's
 * payment flow with type "test"; the result reaches HomeTestSeries_fragment through HomeActivity.
 */
public class HomeTestSeries_ListAdapter extends CourseListAdapter {
    /**
     * Row count and row content come only from this list.
     */
    ArrayList<TestSeries> list;
    Context cs;

    public HomeTestSeries_ListAdapter(Context context, JSONArray data, String title,
                                      HomeTestSeries_fragment fragment, ArrayList<TestSeries> list) {
        super(context, data, title);
        cs = context;
        this.list = list;
        // The inherited type field gets "test", the same value stored as order_type when Buy is
        // tapped.
        type = "test";
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_allcourses_double_layout, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 viewHolder1 = (ViewHolder1) holder;
        final TestSeries testSeries = list.get(position);
        // The image name is appended to the URL_Image base.
        Glide.with(cs).load(Constants.URL_Image + testSeries.getImage()).into(viewHolder1.iv_banner);
        viewHolder1.tv_title.setText(testSeries.getName());
        // The price text is shown as it is, after the rupee sign; the crossed-out price is hidden.
        viewHolder1.tv_price.setText("₹ " + testSeries.getPrice());
        viewHolder1.tv_cutPrice.setVisibility(View.GONE);
        // The label reads Purchased only when access is "true", in any case.
        viewHolder1.rp_buy.setText(testSeries.getAccess().equalsIgnoreCase("true") ? "Purchased" : "Buy");
        viewHolder1.rp_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any access value other than "false", in any case, counts as already bought.
                if (!testSeries.getAccess().equalsIgnoreCase("false")) {
                    Toast.makeText(cs, "You already Purchased this course", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(testSeries.getPrice()) > 0) {
                    UserSharedPreferences user = new UserSharedPreferences(cs);
                    // Example: user 12 and series 7 give "12-7-" followed by the current epoch
                    // milliseconds, so repeat attempts get different ids.
                    OrderId = user.getuserId() + "-" + testSeries.getId() + "-" + System.currentTimeMillis();
                    // The order id and the type are saved before the payment call, so they are
                    // already stored when it starts.
                    user.setorder_id(OrderId);
                    user.setorder_type("test");
                    generateTokenforPayment(testSeries.getPrice(), testSeries.getName(), testSeries.getId());
                } else {
                    Toast.makeText(cs, "Amount must be more then zero", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Matches the size of the list that onBindViewHolder indexes.
        return list.size();
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tv_title, tv_price, tv_cutPrice, rp_buy;
        ImageView iv_banner;

        public ViewHolder1(@NonNull View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_cutPrice = itemView.findViewById(R.id.tv_cutPrice);
            rp_buy = itemView.findViewById(R.id.rp_buy);
        }
    }
}
