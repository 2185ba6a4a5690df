/*
 * Stand-in payment screen (see CFPaymentService): returns the order as not paid.
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CFPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("txStatus", "CANCELLED");
        result.putExtra("orderId", getIntent().getStringExtra("orderId"));
        setResult(RESULT_OK, result);
        finish();
    }
}
