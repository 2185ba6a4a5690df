/*
 * Robolectric tests for the shell of HomeActivity: the bottom bar and pager, Back and the quit
 * dialog, the version prompt, posting of stored watch time, the user check on each resume, the
 * navigation drawer, and how payment results reach the pages. Each test signs a user in through
 * StubBackend, builds HomeActivity, and then reads views, shown dialogs, log entries or the
 * requests the backend received. The started helper drains the activity's queue of started intents
 * and keeps the first match, so each call sees only intents started since the previous call.
 * Constants.Check_version is a static flag that setUp sets to "true" and updatePrompt sets to
 * "false" before each build that should show a prompt.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alnorio.android.Login.LoginScreen;
import com.alnorio.android.V2.Fragment.Course_fragment;
import com.alnorio.android.V2.Fragment.HomeTestSeries_fragment;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.cashfree.pg.CFPaymentService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /**
     * The Play Store page that the update button and the shared texts are expected to point at.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.alnorio.android";
    /**
     * TEXTS, ICONS and ITEMS are indexed by pager page; page 2 is Home, whose item is the floating
     * button, so its text and icon slots hold 0 and the loops skip that index.
     */
    private static final int[] TEXTS = {R.id.myCoursesText, R.id.pdfText, 0, R.id.shopingText, R.id.profileText};
    private static final int[] ICONS = {R.id.myCoursesImage, R.id.pdfImage, 0, R.id.shopingImage, R.id.profileImage};
    private static final int[] ITEMS = {R.id.myCourcesLayout, R.id.pdfTestLayout, R.id.fab_add_ad,
            R.id.shopingLayout, R.id.profileLayout};

    @Before
    public void setUp() {
        // Every test starts with the flag at "true"; updatePrompt switches it to "false" before
        // each build in which it expects a prompt.
        Constants.Check_version = "true";
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The first activity started since the last call whose action or class name is the key. */
    private static Intent started(Activity a, String key) {
        // The loop runs until the queue is empty, so a later call never sees intents started
        // before this one; only the first match is kept and any later match is dropped.
        Intent found = null;
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // A key matches either an action or an explicit component's class name, so one helper
            // serves both implicit intents and screen starts.
            if (found == null && (key.equals(i.getAction())
                    || i.getComponent() != null && key.equals(i.getComponent().getClassName()))) found = i;
        }
        return found;
    }

    /**
     * The floating centre button's tint marks Home: the test expects #E540FE on Home and #E18ADC
     * on every other page.
     */
    private static int tint(Activity a) {
        return ((FloatingActionButton) a.findViewById(R.id.fab_add_ad)).getBackgroundTintList().getDefaultColor();
    }

    /** Job: the home shell starts on Home; the bottom items switch pages and colours; Back goes Home, then asks to quit in pink buttons. */
    @Test
    public void tabsAndBack() {
        StubBackend.signIn("1", "9000000001", "");
        HomeActivity a = home();
        ViewPager pager = a.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add("" + pager.getAdapter().getPageTitle(i));
        assertEquals("[My Courses, Pdf & test, Home, Shoping, Profile]", titles.toString());
        // The pager opens on index 2, Home, the middle of its five pages.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.parseColor("#E540FE"), tint(a));
        int pink = ContextCompat.getColor(a, R.color.darkPink), grey = ContextCompat.getColor(a, R.color.textColor);
        // The loop visits every side page and returns to Home last, so it also checks that each
        // item goes back to grey once another page is selected.
        for (int page : new int[] {0, 1, 3, 4, 2}) {
            a.findViewById(ITEMS[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(Color.parseColor(page == 2 ? "#E540FE" : "#E18ADC"), tint(a));
            for (int i : new int[] {0, 1, 3, 4}) {
                // The selected item's text is #E540FE and its icon has a SRC_ATOP darkPink filter;
                // every other item shows #444444 and the textColor filter.
                assertEquals(Color.parseColor(i == page ? "#E540FE" : "#444444"),
                        ((TextView) a.findViewById(TEXTS[i])).getCurrentTextColor());
                assertEquals(new PorterDuffColorFilter(i == page ? pink : grey, PorterDuff.Mode.SRC_ATOP),
                        ((ImageView) a.findViewById(ICONS[i])).getColorFilter());
            }
        }

        // Back from Profile first returns to Home without showing a dialog; only a Back pressed on
        // Home asks to quit.
        a.findViewById(R.id.profileLayout).performClick();
        a.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        a.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm to Quit?\nDo You Want To Exit Defence ?\nNo\nYes\n",
                StubBackend.texts(quit.getWindow().getDecorView()));
        assertEquals(pink, quit.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        // No closes the dialog and starts nothing; Yes, below, must start an ACTION_MAIN intent
        // with CATEGORY_HOME.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubBackend.waitFor(() -> !quit.isShowing());
        assertNull(started(a, Intent.ACTION_MAIN));
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.waitFor(() -> true);
        assertTrue(started(a, Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
    }

    /** Update prompt: a newer version shows the server's texts once per process; "update" opens the store, another action closes it; no newer version shows nothing. */
    @Test
    public void updatePrompt() throws Exception {
        StubBackend.signIn("1", "9000000001", "");
        // The seeded version object is kept so that later steps can change its action and
        // version_code between builds.
        JSONObject version = backend.<JSONObject>seed("version");
        Constants.Check_version = "false";
        HomeActivity a = home();
        // The check has finished when the activity's newvers_code holds 2, the seeded version
        // code.
        StubBackend.waitFor(() -> a.newvers_code == 2);
        assertEquals(1, prompts().size());
        Dialog prompt = prompts().get(0);
        assertEquals("Update available\nA new version with fixes and new lessons is ready.\nNot now\nUpdate\n",
                StubBackend.texts(prompt.findViewById(R.id.layoutid)));
        prompt.findViewById(R.id.updateid).performClick();
        assertEquals(STORE, started(a, Intent.ACTION_VIEW).getDataString());
        // A second HomeActivity built without resetting Check_version shows no new prompt, so the
        // count of shown prompts stays at 1.
        HomeActivity again = home();
        StubBackend.waitFor(() -> again.newvers_code == 2);
        assertEquals(1, prompts().size());

        // Changing the server's action and resetting the flag yields a second prompt at index 1 of
        // the shown dialogs; its update button must close it and open no store page.
        version.put("action", "later");
        Constants.Check_version = "false";
        HomeActivity b = home();
        StubBackend.waitFor(() -> prompts().size() == 2);
        prompts().get(1).findViewById(R.id.updateid).performClick();
        StubBackend.waitFor(() -> !prompts().get(1).isShowing());
        assertNull(started(b, Intent.ACTION_VIEW));

        // Version code 1 is not newer, so after the check ends no third prompt appears and the
        // count stays at 2.
        version.put("version_code", 1);
        Constants.Check_version = "false";
        HomeActivity c = home();
        StubBackend.waitFor(() -> c.newvers_code == 1);
        assertEquals(2, prompts().size());
    }

    /** Watch time: a stored time is posted with today's date and reset on success; a failure keeps it for the next start; 0 posts nothing. */
    @Test
    public void watchTime() {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        // A stored 30 must be posted as the string "30", together with user id 1 and the current
        // date in yyyy-MM-dd form.
        user.setvideo_dur(30);
        home();
        Map<String, String> sent = backend.awaitCall("video_duration");
        assertEquals("1", sent.get("user_id"));
        assertEquals("30", sent.get("duration"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sent.get("date"));
        StubBackend.waitFor(() -> user.getvideo_dur() == 0);

        // Clearing the recorded requests means the next video_duration call seen belongs to this
        // start, not the first one.
        backend.server.requests.clear();
        // With user id 99 the post does not succeed; a new video_duration_rspns log entry marks
        // that the answer was handled, and the stored 45 must remain.
        user.setuserId("99");
        user.setvideo_dur(45);
        // Counting the log entries first lets the wait below detect one new answer rather than an
        // earlier one.
        int answers = ShadowLog.getLogsForTag("video_duration_rspns").size();
        home();
        backend.awaitCall("video_duration");
        StubBackend.waitFor(() -> ShadowLog.getLogsForTag("video_duration_rspns").size() > answers);
        assertEquals(45, user.getvideo_dur());

        user.setvideo_dur(0);
        backend.server.requests.clear();
        HomeActivity c = home();
        // Waiting for the version code and a getuserinfo call gives this start time to send its
        // requests before the test checks that none of them was video_duration.
        StubBackend.waitFor(() -> c.newvers_code > 0 && backend.last("getuserinfo") != null);
        assertNull(backend.last("video_duration"));
    }

    /** Each resume checks the user on the app's one request queue, so resumes start no threads. */
    @Test
    public void resumesStartNoThreads() {
        StubBackend.signIn("1", "9000000001", "");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Two getuserinfo calls are counted after setup, and each pause and resume adds one more,
        // so cycle k waits for a total of k.
        StubBackend.waitFor(() -> backend.count("getuserinfo") == 2);
        int threads = Thread.activeCount();
        for (int k = 3; k <= 5; k++) {
            int calls = k;
            c.pause().resume();
            StubBackend.waitFor(() -> backend.count("getuserinfo") == calls);
        }
        // Across three resume cycles, fewer than five extra live threads are allowed.
        assertTrue(Thread.activeCount() < threads + 5);
    }

    /** Drawer: the header shows the stored user and school; its entries, the menu and the bell open their screens; Share and Logout. */
    @Test
    public void drawer() throws Exception {
        UserSharedPreferences user = StubBackend.signIn("2", "9000000002", "SCH01");
        // The e-mail is stored as the literal string null, and the header text expected below has
        // only name, mobile and state lines.
        user.setuseremail("null");
        user.setstate("Punjab");
        user.setschoolname("Green Valley School");
        // The photo URL points at the stub server; the wait below checks that a bitmap 64 pixels
        // wide was loaded into the header image.
        user.setimage(backend.server.baseUrl() + "files/img/user.png");
        HomeActivity a = home();
        assertEquals("Green Valley School", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        NavigationView nav = a.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Test User\n9000000002\nPunjab\n", StubBackend.texts(header.findViewById(R.id.lay_profile)));
        ImageView photo = header.findViewById(R.id.profile);
        StubBackend.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        // These are parallel arrays: entry i must open screens[i], whose header reads titles[i];
        // index 0, Edit Profile, skips the check for a description longer than 40 characters.
        int[] entries = {R.id.lay_profile, R.id.aboutus_layout, R.id.contactus_layout, R.id.refunt_layout};
        Class<?>[] screens = {Profile_edit.class, About_US.class, Contact_US.class, Legal_Policy.class};
        String[] titles = {"Edit Profile", "About Us", "Contact Us", "Refund Policy"};
        for (int i = 0; i < entries.length; i++) {
            header.findViewById(entries[i]).performClick();
            Activity page = open(started(a, screens[i].getName()));
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.headertextid)).getText().toString());
            if (i > 0) assertTrue(((TextView) page.findViewById(R.id.tv_description)).length() > 40);
        }
        int[] items = {R.id.menu_aboutus, R.id.menu_contactus, R.id.menu_share_earn};
        screens = new Class<?>[] {About_US.class, Contact_US.class, Share_and_Earn.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the menu item as a tap would, so the navigation
            // listener decides which screen starts.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertNotNull(started(a, screens[i].getName()));
        }
        // Share_and_Earn is built directly from a new intent rather than the menu's; its
        // description must contain SCH01, and its share button must send a chooser whose text
        // holds the code and the store link.
        Activity earn = open(new Intent(a, Share_and_Earn.class));
        assertTrue(StubBackend.texts(earn.findViewById(R.id.tv_description)).contains("SCH01"));
        earn.findViewById(R.id.shareBtn).performClick();
        String shared = shared(earn);
        assertTrue(shared.contains("SCH01") && shared.contains(STORE));

        header.findViewById(R.id.share_layout).performClick();
        assertTrue(shared(a).contains(STORE));
        a.findViewById(R.id.notification).performClick();
        assertNotNull(started(a, Notifications.class.getName()));

        // Logout must start LoginScreen with exactly CLEAR_TASK and NEW_TASK, finish the home
        // activity, clear the login flag and set the user id to an empty string.
        header.findViewById(R.id.relogout).performClick();
        Intent login = started(a, LoginScreen.class.getName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(a.isFinishing());
        assertFalse(user.getlogin());
        assertEquals("", user.getuserId());
    }

    /** Results: a payment result for an order that no page's list started is acted on by none of the pages. */
    @Test
    public void foreignResultIsIgnored() throws Exception {
        StubBackend.signIn("1", "9000000001", "");
        HomeActivity a = home();
        List<Fragment> pages = new ArrayList<>();
        // The pages are collected again on each poll because fragments are added over time; the
        // wait ends once at least one sector page and one test-series page exist.
        StubBackend.waitFor(() -> {
            pages.clear();
            collect(a.getSupportFragmentManager(), pages);
            return pages.stream().anyMatch(f -> f instanceof Course_fragment)
                    && pages.stream().anyMatch(f -> f instanceof HomeTestSeries_fragment);
        });
        // ORDER1 was started by none of the pages, so a cancelled result for it must lead to no
        // cancel_payment request.
        a.onActivityResult(CFPaymentService.REQ_CODE, Activity.RESULT_OK,
                new Intent().putExtra("txStatus", "CANCELLED").putExtra("orderId", "ORDER1"));
        // A request that is never sent gives nothing to wait on, so a fixed pause leaves time for
        // any stray call to reach the backend before the count is read.
        Thread.sleep(300);
        StubBackend.waitFor(() -> true);
        assertEquals(0, backend.count("cancel_payment"));
    }

    /**
     * Walks the whole fragment tree depth first, collecting sector and test-series pages at any
     * depth.
     */
    private static void collect(FragmentManager manager, List<Fragment> pages) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof Course_fragment || f instanceof HomeTestSeries_fragment) pages.add(f);
            collect(f.getChildFragmentManager(), pages);
        }
    }

    /**
     * Builds the activity named by the intent's component, so the intent must be explicit; setup
     * drives that activity to resumed.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The text of the ACTION_SEND intent in the chooser the activity started. */
    private static String shared(Activity a) {
        // Only the ACTION_SEND intent wrapped in the chooser's EXTRA_INTENT is read for its text.
        Intent send = started(a, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static List<Dialog> prompts() {
        List<Dialog> found = new ArrayList<>();
        // A dialog counts as an update prompt when it contains the updateid view; closed prompts
        // stay in getShownDialogs, so the test can still read prompts().get(1) after it closes.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.updateid) != null) found.add(d);
        return found;
    }
}
