/*
 * Lists courses from a JSONArray and drives their purchase. Each row shows a banner, the
 * "discount" value as the price, the "price" value struck through, and a Buy or Purchased label
 * taken from "access". Tapping a row opens CourseActivity with the course fields. Tapping Buy on
 * an unbought course with a positive price builds an order id, stores it and its type in
 * UserSharedPreferences, and POSTs to generate_token with Volley. The returned "cftoken" then
 * leads to a dialog for choosing a Cashfree card, PhonePe or UPI payment. The OrderId field
 * carries the order id from the Buy tap into the request parameters and the payment call.
 */
package com.alnorio.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.bumptech.glide.Glide;
import com.cashfree.pg.CFPaymentService;
import com.alnorio.android.NewActivity.CourseActivity;
import com.alnorio.android.R;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context cs;
    JSONArray data;
    public String title;
    JSONObject object;
    SharedPreferences pref;
    SharedPreferences prefsignup;
    /**
     * Written on each Buy tap and read when getParams and onResponse run, not captured at tap
     * time. A second tap before the first request is sent or answered therefore replaces the id
     * that both will use.
     */
    public String OrderId ="";
    /**
     * The kind of item bought, sent to generate_token as "type".
     */
    protected String type = "course";

    UserSharedPreferences user;

    /**
     * The third argument is kept as title and later sent to CourseActivity as "title2"; the user
     * helper provides the id, name, email and mobile used in payments.
     */
    public CourseListAdapter(Context context, JSONArray object, String tital) {
        cs = context;
        prefsignup = cs.getSharedPreferences("myref", Context.MODE_PRIVATE);
        data = object;
        title = tital;
        user = new UserSharedPreferences(context);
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

        try {
            object = data.getJSONObject(position);
            Glide.with(cs).load(Constants.URL_Image + object.getString("image")).into(viewHolder0.iv_banner);
            // "discount" is the shown price and "price" the crossed-out one. For example, price
            // "999" and discount "499" show "₹ 499" above a struck "₹999".
            viewHolder0.tv_price.setText("₹ " + object.getString("discount"));
            viewHolder0.tv_title.setText(object.getString("name"));
            viewHolder0.tv_cutPrice.setText("₹" + object.getString("price"));
            // OR-ing the flag keeps the view's other paint flags; repeating it on a recycled row
            // changes nothing because the bit is already set.
            viewHolder0.tv_cutPrice.setPaintFlags(viewHolder0.tv_cutPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Any "access" value other than "true", ignoring case, shows Buy.
            if (object.getString("access").equalsIgnoreCase("true")) {
                viewHolder0.rp_buy.setText("Purchased");
            } else {
                viewHolder0.rp_buy.setText("Buy");
            }

            viewHolder0.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(cs, CourseActivity.class);
                        i.putExtra("school_detail", data.getJSONObject(position).getString("school_detail"));
                        // The title extra comes from the view, which holds the "name" set just
                        // above during bind.
                        i.putExtra("title", viewHolder0.tv_title.getText().toString());

                        i.putExtra("title2", title);
                        i.putExtra("id",data.getJSONObject(position).getString("id"));
                        i.putExtra("image",data.getJSONObject(position).getString("image"));
                        i.putExtra("access",data.getJSONObject(position).getString("access"));
                        i.putExtra("price",data.getJSONObject(position).getString("discount"));
                        i.putExtra("name",data.getJSONObject(position).getString("name"));
                        cs.startActivity(i);
                    } catch (JSONException e) {
                        Utility.Logg("ee adapter", "" + e);
                        e.printStackTrace();
                    }
                }
            });

            viewHolder0.rp_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Checkout starts only when "access" equals "false", ignoring case. Any
                        // other value, such as "TRUE", shows the already-purchased toast.
                        if (data.getJSONObject(position).getString("access").equalsIgnoreCase("false")) {

                            // The check and the amount sent use "price", not the shown "discount".
                            // A price of "0" gives the zero-amount toast, while "499" continues to
                            // checkout with amount "499".
                            if (Integer.parseInt(data.getJSONObject(position).getString("price")) > 0) {
                                // Format is user id, course id and current milliseconds joined by
                                // hyphens. For example, user "12" and course "7" give "12-7-"
                                // followed by the time, so repeated taps produce distinct ids.
                                OrderId = user.getuserId() + "-" + data.getJSONObject(position).getString("id") + "-" + System.currentTimeMillis();
                                user.setorder_id(OrderId);
                                // The id and its type are saved before the token request, so they
                                // are stored even if the request fails.
                                user.setorder_type("cource");
                                generateTokenforPayment(data.getJSONObject(position).getString("price"), viewHolder0.tv_title.getText().toString(),data.getJSONObject(position).getString("id") );
                            }
                            else {
                                Toast.makeText(cs, "Amount must be more then zero", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(cs, "You already Purchased this course", Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        Log.e("ee payment ", "" + e);
                        e.printStackTrace();
                    }
                }

            });

        } catch (JSONException e) {

            Log.e("course ad error", "" + e);
            e.printStackTrace();
        }
    }

    /**
     * POSTs form fields to URL_new plus "generate_token". On a reply, it reads "cftoken" and
     * passes it with the price and the current OrderId to payment. Invalid JSON or a missing
     * "cftoken" raises JSONException, which is printed, so no dialog opens. Network errors are
     * only printed.
     */
    protected void generateTokenforPayment(String price, String course_name, String id) {

        String url_payment = Constants.URL_new + "generate_token";

        StringRequest strRequest3 = new StringRequest(Request.Method.POST, url_payment , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("res" , response);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    String s = jsonRootObject.getString("status");
                    if (s.equalsIgnoreCase("OK")){
                    }
                    String token = jsonRootObject.getString("cftoken");
                        payment(price,OrderId,token);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the order id and amount, the course name and id, the item type, and the
                // user's id, name, email and mobile read from UserSharedPreferences.
                Map<String, String> params = new HashMap<String, String>();

                params.put("order_id", OrderId);
                params.put("amount", price);
                params.put("course_name", course_name);
                params.put("user_id", user.getuserId());
                params.put("name", user.getname());
                params.put("email", user.getuseremail());
                params.put("mobile", user.getMobile());
                params.put("course_id", id);
                params.put("type", type);
                Log.e("gettoken:payment ",""+ params);

                return params;
            }
        };
        // Uses the application's shared queue rather than creating a new one.
        RequestQueue requestQueue3 = ParseApplication.getRequestQueue(cs);
        requestQueue3.add(strRequest3);

    }
        /**
         * Hands the amount, order id and token on to OpenMethod, which shows the payment method
         * picker.
         */
        private void payment(String amount, String order_id, String tokenData) {

        Map<String, String> params = new HashMap<>();
            params.put("appId","YOUR_CASHFREE_APP_ID");
            params.put("orderId",  order_id);
            params.put("orderAmount", amount);
            params.put("orderNote","Payment against order");
            params.put("customerName", user.getname());
            params.put("customerEmail", user.getuseremail());
            params.put("customerPhone",user.getMobile());
            params.put("notifyUrl",Constants.URL_new + "webhook");
            Log.e("paramspayment",""+params);

        OpenMethod(amount, order_id, tokenData);
    }

    // Shows the payment method dialog and starts the chosen Cashfree payment flow
    public void OpenMethod( String min_amount, String orderid, String token1) {

        // The dialog is built on cs, and each payment call casts cs to Activity, so the adapter
        // must be created with an Activity context or a tap here throws ClassCastException.
        final Dialog dialog = new Dialog(cs);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_method);
        dialog.show();
        // The background is made transparent after show, so the layout's own shape is drawn
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout cardlay = (LinearLayout)dialog.findViewById(R.id.rpcard);
        LinearLayout phonepay = (LinearLayout)dialog.findViewById(R.id.rpphonepay);
        LinearLayout upi = (LinearLayout) dialog.findViewById(R.id.rpUpi);

        cardlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option builds the same Cashfree map: app id, order id, amount, a note, the
                // customer's name, email and phone, and a notify URL at URL_new plus "webhook".
                Map<String, String> params = new HashMap<>();
                dialog.dismiss();
                params.put("appId","YOUR_CASHFREE_APP_ID");
                params.put("orderId",  orderid);
                params.put("orderAmount", min_amount);
                params.put("orderNote","Payment against order");
                params.put("customerName", user.getname());
                params.put("customerEmail", user.getuseremail());
                params.put("customerPhone",user.getMobile());
                params.put("notifyUrl",Constants.URL_new + "webhook");
                Log.e("paramspayment",""+params);

                CFPaymentService cfPaymentService=CFPaymentService.getCFPaymentServiceInstance();
                cfPaymentService.setOrientation(0);
                // Card checkout runs in the "PROD" stage with the given theme and text colours,
                // using the token from generate_token.
                cfPaymentService.doPayment((Activity) cs,params, token1,"PROD","#416a5c","#ffffff");

            }
        });
        phonepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFPaymentService cfPaymentService=CFPaymentService.getCFPaymentServiceInstance();
                // PhonePe is used only when doesPhonePeExist reports it for "PROD". Otherwise the
                // dialog closes and a toast shows the check's result again, which then reads
                // "false".
                boolean phonePeExists=cfPaymentService.doesPhonePeExist(cs,"PROD");
                if (phonePeExists) {
                    dialog.dismiss();
                    Map<String, String> params = new HashMap<>();
                    params.put("appId","YOUR_CASHFREE_APP_ID");
                    params.put("orderId",  orderid);
                    params.put("orderAmount", min_amount);
                    params.put("orderNote","Payment against order");
                    params.put("customerName", user.getname());
                    params.put("customerEmail", user.getuseremail());
                    params.put("customerPhone",user.getMobile());
                    params.put("notifyUrl",Constants.URL_new + "webhook");
                    Log.e("paramspayment",""+params);
                    CFPaymentService cfPaymentServiceInstance = CFPaymentService.getCFPaymentServiceInstance();
                    cfPaymentServiceInstance.setOrientation(0);
                    cfPaymentServiceInstance.phonePePayment((Activity) cs, params,token1,"PROD");
                } else {
                    dialog.dismiss();
                    Toast.makeText(cs, ""+CFPaymentService.getCFPaymentServiceInstance().doesPhonePeExist(cs,"PROD"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        upi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
               Map<String, String> params = new HashMap<>();
                params.put("appId","YOUR_CASHFREE_APP_ID");
                params.put("orderId",  orderid);
                params.put("orderAmount", min_amount);
                params.put("orderNote","Payment against order");
                params.put("customerName", user.getname());
                params.put("customerEmail", user.getuseremail());
                params.put("customerPhone",user.getMobile());
                params.put("notifyUrl",Constants.URL_new + "webhook");
                Log.e("paramspayment",""+params);
                CFPaymentService cfPaymentServiceInstance = CFPaymentService.getCFPaymentServiceInstance();
                cfPaymentServiceInstance.setOrientation(0);
                // UPI checkout uses the same map and token in the "PROD" stage.
                cfPaymentServiceInstance.upiPayment((Activity) cs, params,token1,"PROD");

            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per course in the array.
        return data.length();
    }

    /**
     * Caches the row's views; tv_earnid is found here but not set during binding.
     */
    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView tv_title, tv_price, tv_cutPrice, rp_buy, tv_earnid;
        ImageView iv_banner;
        LinearLayout layout;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_earnid = itemView.findViewById(R.id.tv_earnid);
            rp_buy = itemView.findViewById(R.id.rp_buy);
            tv_cutPrice = itemView.findViewById(R.id.tv_cutPrice);
            layout = itemView.findViewById(R.id.layout);

        }
    }
}
