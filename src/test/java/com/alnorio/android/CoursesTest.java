/*
 * Robolectric tests that drive the course screens reached from HomeActivity against a StubBackend
 * rule. Each test signs a user in, builds the activity, finds the hosted fragment it needs, waits
 * for the lists to fill, and then checks rows, layout and the intent a tap starts. The static
 * helpers chain together: home signs in and builds the activity, page and sector locate fragments,
 * sectorList and row wait for list items and scroll to them, and tap clicks a view and returns the
 * intent it started. Lists load asynchronously and rows exist only once scrolled into view, so
 * each wait must come before the reads that follow it.
 */
package com.alnorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnorio.android.NewActivity.CourseActivity;
import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.NewFragment.MyCoursesFragment;
import com.alnorio.android.NewFragment.ShopingFragment;
import com.alnorio.android.V2.Fragment.Course_fragment;
import com.alnorio.android.adapter.CourseListAdapter;
import com.alnorio.android.adapter.HomeSchoolAdapter;
import com.alnorio.android.fragment.HomePageSchool;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


/** Jobs of issue 7: the Home, Shop and My Courses tabs and the course page. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own
     * StubBackend; seed, last, count and awaitCall are all read from this instance.
     */
    @Rule public StubBackend backend = new StubBackend();

    /** Home tab: get_course's banners and courses; pull to refresh reloads; a tap opens the course page. */
    @Test
    public void homeTabListsBannersAndCourses() throws Exception {
        // User 1 has an empty school code, and that empty value is what the get_course request is
        // later expected to carry as ref_code.
        HomeActivity home = home("1", "9000000001", "");
        HomePageSchool page = page(home, HomePageSchool.class);
        RecyclerView banners = page.getView().findViewById(R.id.recyclerView);
        RecyclerView courses = page.getView().findViewById(R.id.courselist);
        // Both lists fill asynchronously, so the test waits for six laid-out course rows and at
        // least one banner before asserting; six counts child views on screen, not the adapter's
        // item count.
        StubBackend.waitFor(() -> courses.getChildCount() == 6 && banners.getChildCount() > 0);
        assertEquals(3, banners.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) courses.getLayoutManager()).getSpanCount());
        assertTrue(StubBackend.texts(courses).startsWith("NDA Foundation\nCDS Starter\nBank PO Complete\n"));
        assertEquals("", backend.last("get_course").get("ref_code"));

        // The old adapter is kept so the wait below can tell that a reload happened: the refresh
        // must install a new adapter, and the get_course count rising to 2 shows that a second
        // request went out.
        RecyclerView.Adapter<?> before = courses.getAdapter();
        StubBackend.pull(page.getView().findViewById(R.id.swipe_container));
        StubBackend.waitFor(() -> courses.getAdapter() != before && courses.getChildCount() == 6);
        assertEquals(2, backend.count("get_course"));

        // The tap returns the intent CourseActivity was started with; id 3 and price 799 belong to
        // the third course, and school_detail carries its subjects as text.
        Intent opened = tap(home, row(courses, "Bank PO Complete"));
        assertEquals(CourseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("id"));
        assertEquals("799", opened.getStringExtra("price"));
        assertTrue(opened.getStringExtra("school_detail").contains("Quantitative Aptitude"));
    }

    /** Shop tab: a page per sector, its courses with prices and Buy/Purchased; a tap opens the course page. */
    @Test
    public void shopTabListsSectorCourses() {
        HomeActivity home = home("1", "9000000001", "");
        ShopingFragment shop = page(home, ShopingFragment.class);
        ViewPager pager = shop.getView().findViewById(R.id.viewPager);
        // The pager's adapter appears only after the sectors arrive, so the page titles are read
        // only once it is non-null.
        StubBackend.waitFor(() -> pager.getAdapter() != null);
        assertEquals("Defencee|Banking|Teaching", pager.getAdapter().getPageTitle(0) + "|"
                + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getPageTitle(2));
        // For a user without a school code, the sector lists use CourseListAdapter; the school
        // user test below expects HomeSchoolAdapter instead.
        RecyclerView list = sectorList(shop, "Defencee");
        assertTrue(list.getAdapter() instanceof CourseListAdapter);
        View nda = row(list, "NDA Foundation");
        // The row text is the name, the selling price with a space after the rupee sign, the cut
        // price without one, and the Buy label; the cut price must also carry the strike-through
        // paint flag.
        assertEquals("NDA Foundation\n₹ 399\n₹499\nBuy\n", StubBackend.texts(nda));
        TextView cut = nda.findViewById(R.id.tv_cutPrice);
        assertTrue((cut.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // CDS Starter shows zero for both prices and Purchased where NDA Foundation shows Buy.
        assertEquals("CDS Starter\n₹ 0\n₹0\nPurchased\n", StubBackend.texts(row(list, "CDS Starter")));

        Intent opened = tap(home, nda);
        assertEquals(CourseActivity.class.getName(), opened.getComponent().getClassName());
        // The five extras are joined into one string so that a single assertion checks them all;
        // title2 holds the sector name, and access is the string false.
        assertEquals("NDA Foundation|Defencee|1|399|false", opened.getStringExtra("title") + "|"
                + opened.getStringExtra("title2") + "|" + opened.getStringExtra("id") + "|"
                + opened.getStringExtra("price") + "|" + opened.getStringExtra("access"));
    }

    /** A school-code user: school lists in the shop, "No Course Found" for an empty sector, no-data in My Courses. */
    @Test
    public void schoolUserGetsSchoolListsAndEmptyViews() throws Exception {
        // A fourth sector, Police, is added before the activity is built, so the pager must show
        // four pages; later steps expect it to list no courses.
        backend.<List<JSONObject>>seed("sectors").add(new JSONObject().put("id", "4").put("name", "Police").put("image", "img/sector.png"));
        // User 2 with school code SCH01 takes the school path through the shop and My Courses.
        HomeActivity home = home("2", "9000000002", "SCH01");
        ShopingFragment shop = page(home, ShopingFragment.class);
        ViewPager pager = shop.getView().findViewById(R.id.viewPager);
        StubBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        RecyclerView list = sectorList(shop, "Defencee");
        // With a school code, the sector list uses HomeSchoolAdapter, and its whole text is just
        // the two course names.
        assertTrue(list.getAdapter() instanceof HomeSchoolAdapter);
        assertEquals("NDA Foundation\nCDS Starter\n", StubBackend.texts(list));

        // Selecting the last page lets the pager create the Police fragment; sector then waits
        // until that fragment has a view.
        pager.setCurrentItem(3);
        Course_fragment police = sector(shop, "Police");
        StubBackend.waitFor(() -> police.getView().findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals("No Course Found\n", StubBackend.texts(police.getView().findViewById(R.id.tv_nodata)));

        // For the same school user, My Courses shows its no-data view and hides the grid.
        MyCoursesFragment mine = page(home, MyCoursesFragment.class);
        StubBackend.waitFor(() -> mine.getView().findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.getView().findViewById(R.id.recyclerView).getVisibility());
    }

    /** My Courses tab: the courses of the user's SUCCESS orders in a grid; a tap opens the course page. */
    @Test
    public void myCoursesListsBoughtCourses() {
        HomeActivity home = home("1", "9000000001", "");
        MyCoursesFragment mine = page(home, MyCoursesFragment.class);
        RecyclerView list = mine.getView().findViewById(R.id.recyclerView);
        // The whole list text is one name, so the grid holds exactly one course.
        StubBackend.waitFor(() -> list.getChildCount() > 0);
        assertEquals("Bank PO Complete\n", StubBackend.texts(list));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        Intent opened = tap(home, row(list, "Bank PO Complete"));
        assertEquals(CourseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Bank PO Complete", opened.getStringExtra("title"));
    }

    /** Course page: title, subjects grid and the events below; an event opens the player with its link. */
    @Test
    public void coursePageShowsSubjectsAndEvents() {
        HomeActivity home = home("1", "9000000001", "");
        RecyclerView courses = page(home, HomePageSchool.class).getView().findViewById(R.id.courselist);
        StubBackend.waitFor(() -> courses.getChildCount() == 6);
        // The intent from tapping the home row is fed straight into a new CourseActivity, so the
        // page is built from the same extras the app passes.
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class,
                tap(home, row(courses, "NDA Foundation"))).setup().get();
        assertEquals("NDA Foundation", ((TextView) course.findViewById(R.id.headertextid)).getText().toString());
        RecyclerView subjects = course.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) subjects.getLayoutManager()).getSpanCount());
        assertTrue(StubBackend.texts(subjects).startsWith("Mathematics\nGeneral Ability\n"));

        // Events load after the subjects, so the test waits for the get_event call and then for
        // rows before it reads the events list.
        backend.awaitCall("get_event");
        RecyclerView events = course.findViewById(R.id.course_events).findViewById(R.id.recyclerView);
        StubBackend.waitFor(() -> events.getChildCount() > 0);
        assertEquals(2, events.getAdapter().getItemCount());
        View first = events.getChildAt(0);
        assertTrue(StubBackend.texts(first).startsWith(
                "Live: NDA Maths Strategy\nJoin our live session on the NDA maths paper.\n"));
        first.performClick();
        Intent player = shadowOf(course).getNextStartedActivity();
        assertEquals(NewVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player receives an absolute link: the stub server's base URL joined with the
        // relative path files/video/live-nda.mp4.
        assertEquals(backend.server.baseUrl() + "files/video/live-nda.mp4", player.getStringExtra("link"));
    }

    /** Course page: no subjects shows the no-data view, no events shows LiveEventFragment's page. */
    @Test
    public void coursePageWithoutSubjectsOrEvents() throws Exception {
        // Clearing the seeded events means get_event has none to return, so the events area must
        // show its own no-data page.
        backend.<List<?>>seed("events").clear();
        StubBackend.signIn("1", "9000000001", "");
        // school_detail is an empty JSON array, so the subjects grid is empty and the no-data view
        // is already visible right after setup, with no wait.
        Intent intent = new Intent().putExtra("school_detail", "[]").putExtra("title", "Empty").putExtra("id", "9");
        // setClassName gives the bare intent an explicit component, so Robolectric can build
        // CourseActivity from it.
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class,
                intent.setClassName("com.alnorio.android", CourseActivity.class.getName())).setup().get();
        assertEquals(View.VISIBLE, course.findViewById(R.id.tv_nodata).getVisibility());
        View events = course.findViewById(R.id.course_events);
        backend.awaitCall("get_event");
        StubBackend.waitFor(() -> events.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals("No live events right now\n", StubBackend.texts(events));
    }

    /**
     * Signs the user in before the activity is built, so the stored user is already in place when
     * setup drives HomeActivity through create and resume.
     */
    static HomeActivity home(String userId, String mobile, String code) {
        StubBackend.signIn(userId, mobile, code);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The first fragment of that class in the activity or in a hosted fragment. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // The search goes only one level deep, covering top-level fragments and their direct
        // children; a fragment nested deeper ends in the AssertionError below.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not found");
    }

    /**
     * Waits until the sector's fragment exists with a view, then looks it up again, because the
     * lambda's result is not kept.
     */
    static Course_fragment sector(ShopingFragment shop, String title) {
        StubBackend.waitFor(() -> find(shop, title) != null);
        return find(shop, title);
    }

    private static Course_fragment find(ShopingFragment shop, String title) {
        for (Fragment f : shop.getChildFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so a pager page that has been created but not
            // yet laid out is not returned.
            if (f.getView() != null && title.equals(f.getArguments().getString("title"))) {
                return (Course_fragment) f;
            }
        }
        return null;
    }

    /** The sector page's course list, once loaded. */
    static RecyclerView sectorList(ShopingFragment shop, String title) {
        RecyclerView list = sector(shop, title).getView().findViewById(R.id.recyclerView);
        // Waits for at least one laid-out row, so callers see loaded data rather than an empty
        // list.
        StubBackend.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The row of the list whose first text is the name, scrolled into view. */
    static View row(RecyclerView list, String name) {
        // Each position is scrolled to and the main looper is idled so the RecyclerView lays that
        // row out; only then can findViewHolderForAdapterPosition return a holder for it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Matching the name plus a newline stops a short name from matching a longer one that
            // starts with it; for example, NDA would not match the row NDA Foundation.
            if (holder != null && StubBackend.texts(holder.itemView).startsWith(name + "\n")) {
                return holder.itemView;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static Intent tap(FragmentActivity activity, View row) {
        // Clearing earlier starts first means the returned intent is the one this click started,
        // or null if the click started nothing.
        shadowOf(activity).clearNextStartedActivities();
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
