/*
 * Stand-in for the payment service's SDK, which can't be had here. Every payment opens
 * CFPaymentActivity, which answers unpaid (txStatus CANCELLED) to the calling activity.
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;

public class CFPaymentService {
    public static int REQ_CODE = 9919;
    private static final CFPaymentService instance = new CFPaymentService();

    public static CFPaymentService getCFPaymentServiceInstance() {
        return instance;
    }

    public void setOrientation(int orientation) {
    }

    /**
     * This stub ignores the token, stage and colours and takes no payment; the SDK uses the token
     * to run checkout, while here CFPaymentActivity always answers CANCELLED.
     */
    public void doPayment(Activity activity, Map<String, String> params, String token, String stage,
                          String color1, String color2) {
        pay(activity, params);
    }

    public void phonePePayment(Activity activity, Map<String, String> params, String token, String stage) {
        pay(activity, params);
    }

    public void upiPayment(Activity activity, Map<String, String> params, String token, String stage) {
        pay(activity, params);
    }

    public boolean doesPhonePeExist(Context context, String stage) {
        try {
            context.getPackageManager().getPackageInfo("com.phonepe.app", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void pay(Activity activity, Map<String, String> params) {
        Intent intent = new Intent(activity, CFPaymentActivity.class);
        intent.putExtra("orderId", params.get("orderId"));
        activity.startActivityForResult(intent, REQ_CODE);
    }
}
