/*
 * Robolectric tests of buying courses and test series from HomeActivity. A purchase taps Buy,
 * waits for generate_token and the payment-method dialog, then either runs CFPaymentActivity and
 * passes its result back to HomeActivity, or delivers a chosen result directly. Checks cover the
 * stored order id, the fields sent to generate_token, cancel_payment and order_response, the
 * toasts, and the reloaded row text. The helpers count requests before a tap and skip screens
 * started for other request codes, so each wait sees only its own round.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnorio.android.NewFragment.MyCoursesFragment;
import com.alnorio.android.NewFragment.ShopingFragment;
import com.alnorio.android.V2.Fragment.HomeTestSeries_fragment;
import com.alnorio.android.adapter.CourseListAdapter;
import com.alnorio.android.utils.UserSharedPreferences;
import com.cashfree.pg.CFPaymentActivity;
import com.cashfree.pg.CFPaymentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs of issue 7: buying a course or a test series through the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    @Rule public StubBackend backend = new StubBackend();

    /** Buy: the order is stored and tokenised; Card and UPI come back unpaid and are cancelled once each; PhonePe is missing. */
    @Test
    public void unpaidOrdersAreCancelled() throws Exception {
        HomeActivity home = CoursesTest.home("1", "9000000001", "");
        RecyclerView list = CoursesTest.sectorList(CoursesTest.page(home, ShopingFragment.class), "Defencee");
        UserSharedPreferences user = new UserSharedPreferences(home);
        // Counts cancellations across both rounds, so each round must add exactly one.
        int cancels = 0;
        for (int method : new int[] {R.id.rpcard, R.id.rpUpi}) {
            Dialog dialog = buy(CoursesTest.row(list, "NDA Foundation"));
            String order = user.getorder_id();
            // The order id is user 1, course 1 and then 13 digits; the id itself serves as the
            // failure message.
            assertTrue(order, order.matches("1-1-\\d{13}"));
            Map<String, String> token = backend.last("generate_token");
            // Fields are joined so one assertion checks the token request: order, amount 499,
            // name, course id and type course.
            assertEquals(order + "|499|NDA Foundation|1|course", token.get("order_id") + "|" + token.get("amount")
                    + "|" + token.get("course_name") + "|" + token.get("course_id") + "|" + token.get("type"));

            dialog.findViewById(method).performClick();
            // Choosing a method closes the dialog before the payment screen starts.
            assertFalse(dialog.isShowing());
            payThroughStandIn(home);
            StubBackend.waitFor(() -> backend.last("cancel_payment") != null
                    && order.equals(backend.last("cancel_payment").get("order_id")));
            assertEquals("CANCELLED", backend.last("cancel_payment").get("status"));
            StubBackend.waitFor(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
            // Waits for late answers, so a second cancel or toast would show up in the counts
            // below.
            settle();
            assertEquals(++cancels, backend.count("cancel_payment"));
            assertEquals(1, ShadowToast.shownToastCount());
            // Reset so the next round's toast count starts from zero.
            ShadowToast.reset();
        }

        Dialog dialog = buy(CoursesTest.row(list, "NDA Foundation"));
        dialog.findViewById(R.id.rpphonepay).performClick();
        assertFalse(dialog.isShowing());
        // The rpphonepay option shows the toast "false" and starts no payment screen, so payment
        // returns null.
        assertEquals("false", ShadowToast.getTextOfLatestToast());
        assertEquals(null, payment(home));
    }

    /** A paid result posts order_response once; the course shows "Purchased", My Courses lists it, Buy refuses it. */
    @Test
    public void paidOrderMakesCoursePurchased() throws Exception {
        HomeActivity home = CoursesTest.home("1", "9000000001", "");
        ShopingFragment shop = CoursesTest.page(home, ShopingFragment.class);
        RecyclerView list = CoursesTest.sectorList(shop, "Defencee");
        buy(CoursesTest.row(list, "NDA Foundation")).findViewById(R.id.rpcard).performClick();
        ShadowActivity.IntentForResult started = payment(home);
        String order = started.intent.getStringExtra("orderId");
        // The payment screen gets the same order id that was stored for the user.
        assertEquals(new UserSharedPreferences(home).getorder_id(), order);
        RecyclerView.Adapter<?> before = list.getAdapter();

        // A SUCCESS result is delivered directly; the checks expect its referenceId back as
        // referral_id and the order id as both order and transaction id.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("txStatus", "SUCCESS").putExtra("orderId", order).putExtra("referenceId", "REF77"));
        Map<String, String> response = backend.awaitCall("order_response");
        assertEquals(order + "|" + order + "|REF77|SUCCESS", response.get("order_id") + "|"
                + response.get("transaction_id") + "|" + response.get("referral_id") + "|" + response.get("status"));
        StubBackend.waitFor(() -> "Payment successful, you can now open it".equals(ShadowToast.getTextOfLatestToast()));
        // A new adapter instance means the list was reloaded after the purchase.
        StubBackend.waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
        settle();
        // Still one order_response after the late answers have had time to arrive.
        assertEquals(1, backend.count("order_response"));
        View nda = CoursesTest.row(list, "NDA Foundation");
        // The reloaded row shows both prices and the Purchased label.
        assertEquals("NDA Foundation\n₹ 399\n₹499\nPurchased\n", StubBackend.texts(nda));

        MyCoursesFragment mine = CoursesTest.page(home, MyCoursesFragment.class);
        RecyclerView bought = mine.getView().findViewById(R.id.recyclerView);
        // Pulling the swipe layout refreshes My Courses, which should then list two courses, the
        // new one and Bank PO Complete.
        StubBackend.pull(mine.getView().findViewById(R.id.swipe_container));
        StubBackend.waitFor(() -> bought.getChildCount() == 2);
        assertEquals("NDA Foundation\nBank PO Complete\n", StubBackend.texts(bought));

        // An unchanged request count shows that Buy on a purchased course sends nothing.
        int calls = backend.server.requests.size();
        nda.findViewById(R.id.rp_buy).performClick();
        assertEquals("You already Purchased this course", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.server.requests.size());
    }

    /** Buy on an unbought course priced 0 is refused. */
    @Test
    public void zeroPriceIsRefused() throws Exception {
        HomeActivity home = CoursesTest.home("1", "9000000001", "");
        RecyclerView list = CoursesTest.sectorList(CoursesTest.page(home, ShopingFragment.class), "Defencee");
        JSONObject free = new JSONObject().put("id", "2").put("name", "CDS Starter").put("image", "img/course.png")
                .put("price", "0").put("discount", "0").put("access", "false").put("school_detail", "[]");
        // The adapter is swapped for one holding a single free, unbought course, so the refusal is
        // tested without a server listing.
        list.setAdapter(new CourseListAdapter(home, new JSONArray().put(free), "Defencee"));
        CoursesTest.row(list, "CDS Starter").findViewById(R.id.rp_buy).performClick();
        assertEquals("Amount must be more then zero", ShadowToast.getTextOfLatestToast());
        // No generate_token request was made.
        assertEquals(null, backend.last("generate_token"));
    }

    /** Test series: Buy with type "test"; the unpaid result cancels, a paid one shows "Purchased". */
    @Test
    public void testSeriesBuy() {
        HomeActivity home = CoursesTest.home("1", "9000000001", "");
        HomeTestSeries_fragment tests = CoursesTest.page(home, HomeTestSeries_fragment.class);
        RecyclerView list = tests.getView().findViewById(R.id.recyclerView);
        StubBackend.waitFor(() -> list.getChildCount() > 0);
        Dialog dialog = buy(CoursesTest.row(list, "Pedagogy Sectional"));
        String order = new UserSharedPreferences(home).getorder_id();
        // The order id for test series 12 uses the same user, item and digits form.
        assertTrue(order, order.matches("1-12-\\d{13}"));
        Map<String, String> token = backend.last("generate_token");
        // Amount 199, id 12 and type test mark a series purchase rather than a course.
        assertEquals("199|12|test", token.get("amount") + "|" + token.get("course_id") + "|" + token.get("type"));
        dialog.findViewById(R.id.rpcard).performClick();
        payThroughStandIn(home);
        StubBackend.waitFor(() -> backend.last("cancel_payment") != null);
        assertEquals(order, backend.last("cancel_payment").get("order_id"));

        buy(CoursesTest.row(list, "Pedagogy Sectional")).findViewById(R.id.rpUpi).performClick();
        ShadowActivity.IntentForResult started = payment(home);
        String paid = started.intent.getStringExtra("orderId");
        RecyclerView.Adapter<?> before = list.getAdapter();
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("txStatus", "SUCCESS").putExtra("orderId", paid).putExtra("referenceId", "REF78"));
        StubBackend.waitFor(() -> "Payment successful, you can now open it".equals(ShadowToast.getTextOfLatestToast()));
        StubBackend.waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
        assertEquals("Pedagogy Sectional\n₹ 199\nPurchased\n",
                StubBackend.texts(CoursesTest.row(list, "Pedagogy Sectional")));
        // The reloaded series list still has all 10 items.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Lets any further answers to one payment result arrive. */
    private static void settle() throws InterruptedException {
        // 300 ms lets delayed replies arrive; the always-true condition gives waitFor one pass
        // without waiting on anything.
        Thread.sleep(300);
        StubBackend.waitFor(() -> true);
    }

    /** Taps Buy and waits for the payment-method dialog that follows generate_token. */
    private Dialog buy(View row) {
        // Counting first means the wait needs a new token request, not one from an earlier round;
        // the latest dialog must also contain rpcard, which marks the payment-method dialog.
        int tokens = backend.count("generate_token");
        row.findViewById(R.id.rp_buy).performClick();
        StubBackend.waitFor(() -> backend.count("generate_token") > tokens
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rpcard) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the payment stand-in the app started and hands its result back to HomeActivity. */
    private static void payThroughStandIn(HomeActivity home) {
        ShadowActivity.IntentForResult started = payment(home);
        // CFPaymentActivity runs with the intent the app sent, and its result code and intent are
        // handed to HomeActivity as the result of that start.
        Activity pay = Robolectric.buildActivity(CFPaymentActivity.class, started.intent).setup().get();
        shadowOf(home).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** The payment stand-in's start, skipping other screens started for a result (null: none). */
    private static ShadowActivity.IntentForResult payment(HomeActivity home) {
        ShadowActivity.IntentForResult started;
        // Entries with another request code are consumed and skipped; an empty queue ends the loop
        // with null.
        do {
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != CFPaymentService.REQ_CODE);
        if (started != null) {
            assertEquals(CFPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        }
        return started;
    }
}
