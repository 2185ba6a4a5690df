/*
 * Robolectric tests that drive the home screen's notes, e-book and test-series tabs and the PDF
 * viewer against the StubBackend rule, which serves the answers and records every request. Helpers
 * build a signed-in HomeActivity, wait for a page fragment to appear anywhere in the fragment
 * tree, scroll a list to its end and pick a sector from the filter sheet. Each test waits on list
 * sizes or view state instead of sleeping, then checks the parameters of the last recorded call.
 * The PDF test queues AsyncTask work in a list so it can run each background step by hand, in
 * order.
 */
package com.alnorio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnorio.android.V2.Dialog.Category_BottomSheetDialog;
import com.alnorio.android.V2.Fragment.EBook_Fragment;
import com.alnorio.android.V2.Fragment.HomeTestSeries_fragment;
import com.alnorio.android.V2.Fragment.Notes_Fragment;
import com.alnorio.android.utils.Constants;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.Callbacks;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The "Pdf & test" tab's notes, e-books and test series, and the PDF viewer (job issue 8, jobs 7-9). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * JUnit needs a rule field to be public; tests read its server, recorded calls (last, count)
     * and seed data through it.
     */
    @Rule public StubBackend backend = new StubBackend();

    /** The fragment of that class anywhere under the manager. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth first: a fragment is tested before its children are searched, and the first match
        // in that order is returned.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only added fragments are searched, since getChildFragmentManager throws for a
            // fragment that has no host.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        // Returns null when no fragment of that type exists yet; page keeps waiting on that.
        return null;
    }

    static HomeActivity home() {
        // The sign-in is stored before the activity is built, so HomeActivity starts as user "1".
        StubBackend.signIn("1", "9000000001", "");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        // Tab pages can be attached after setup returns, so it waits until find sees one, then
        // searches again to return it.
        StubBackend.waitFor(() -> find(home.getSupportFragmentManager(), type) != null);
        return find(home.getSupportFragmentManager(), type);
    }

    /** Scrolls the list to its end and lets the answer arrive. */
    static void scrollToEnd(RecyclerView list) {
        // 100000 px is far past the height of any list here, so the last row comes into view,
        // which the paging checks rely on to request the next page.
        list.scrollBy(0, 100000);
        // The condition is met at once; the call is kept for the pending work that waitFor
        // processes before it checks.
        StubBackend.waitFor(() -> true);
    }

    /** Picks the sector at that row of the sector sheet the filter button opened. */
    static void pickSector(Category_BottomSheetDialog sheet, int position) {
        // Waits for the sheet's sector adapter to be set so that the row to click exists.
        StubBackend.waitFor(() -> sheet.getSetocrAdapter() != null);
        RecyclerView sectors = sheet.getView1().findViewById(R.id.recyclerView2);
        View row = ContentTest.row(sectors, position);
        // The click goes to R.id.layout inside the row, not to the row view itself.
        row.findViewById(R.id.layout).performClick();
    }

    /** Job 7: notes and e-books by type, 10 a page, sector filter, pull to refresh, no-data view, opening an item. */
    @Test
    public void notesAndEbooks() throws Exception {
        HomeActivity home = home();
        Notes_Fragment notes = page(home, Notes_Fragment.class);
        EBook_Fragment ebooks = page(home, EBook_Fragment.class);
        // Both tabs load their first page of 10 at once; waiting on both keeps later checks from
        // racing either load.
        StubBackend.waitFor(() -> notes.getHomedata().size() == 10 && ebooks.getHomedata().size() == 10);
        RecyclerView list = notes.getRecyclerView();
        assertTrue(StubBackend.texts(list.getChildAt(0)).startsWith("Mixtures Notes\n"));
        assertTrue(StubBackend.texts(ebooks.getRecyclerView().getChildAt(0)).startsWith("Mixtures E-Book\n"));
        // The first scroll asks for index 1, which brings 2 more notes: 10 becomes 12.
        scrollToEnd(list);
        StubBackend.waitFor(() -> notes.getHomedata().size() == 12);
        assertEquals("1", backend.last("get_notes1").get("index"));
        // After that page of 2, a second scroll must not move on to index 2; the last call still
        // carries index 1.
        scrollToEnd(list);
        assertEquals("1", backend.last("get_notes1").get("index"));

        notes.getView1().findViewById(R.id.fab_bt).performClick();
        // Sheet row 1 is sent as sector "2", which holds 6 notes.
        pickSector(notes.getMyRoundedBottomSheet(), 1);
        StubBackend.waitFor(() -> notes.getHomedata().size() == 6);
        assertEquals("2", backend.last("get_notes1").get("sector"));
        // Pull to refresh drops the filter: the request has no sector parameter and the first 10
        // come back.
        StubBackend.pull(notes.getView1().findViewById(R.id.swipe_refresh_layout));
        StubBackend.waitFor(() -> notes.getHomedata().size() == 10);
        assertNull(backend.last("get_notes1").get("sector"));
        notes.getView1().findViewById(R.id.fab_bt).performClick();
        // The sector at row 2 has no notes, so the no-data view shows and the list is hidden.
        pickSector(notes.getMyRoundedBottomSheet(), 2);
        StubBackend.waitFor(() -> notes.getView1().findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Job 7: a first page that does not parse, or a load that fails, still closes the dialog and the spinner. */
    @Test
    public void notesAndEbooksFailures() throws Exception {
        // Removing discount from every seeded note is what makes the first notes page fail to
        // parse.
        for (JSONObject n : backend.<List<JSONObject>>seed("notes")) {
            n.remove("discount");
        }
        HomeActivity home = home();
        Notes_Fragment notes = page(home, Notes_Fragment.class);
        EBook_Fragment ebooks = page(home, EBook_Fragment.class);
        // Both progress dialogs must close even though the notes page did not parse.
        StubBackend.waitFor(() -> !notes.getProgress().isShowing() && !ebooks.getProgress().isShowing());
        assertEquals(View.VISIBLE, ebooks.getView1().findViewById(R.id.tv_nodata).getVisibility());

        // With the server stopped, both refreshes fail to load.
        backend.server.stop();
        SwipeRefreshLayout swipe = notes.getView1().findViewById(R.id.swipe_refresh_layout);
        StubBackend.pull(swipe);
        StubBackend.pull(ebooks.getView1().findViewById(R.id.swipe_refresh_layout));
        StubBackend.waitFor(() -> !notes.getProgress().isShowing() && !ebooks.getProgress().isShowing());
        // A failed load must also stop the swipe spinner, not leave it running.
        assertFalse(swipe.isRefreshing());
    }

    /** Job 7: turning the device with the sector sheet open rebuilds the tab; the sheet closes and notes show again. */
    @Test
    public void turnWithSectorSheetOpen() {
        StubBackend.signIn("1", "9000000001", "");
        // The controller is kept so the activity can be recreated later.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Notes_Fragment notes = page(c.get(), Notes_Fragment.class);
        StubBackend.waitFor(() -> notes.getHomedata().size() == 10);
        notes.getView1().findViewById(R.id.fab_bt).performClick();
        // Waits until the sheet is attached as a fragment before the turn.
        page(c.get(), Category_BottomSheetDialog.class);
        // recreate destroys and rebuilds the activity and its fragments, as a rotation does.
        c.recreate();
        // c.get() now returns the new activity, so the notes fragment is looked up again rather
        // than the old one reused.
        Notes_Fragment shown = page(c.get(), Notes_Fragment.class);
        StubBackend.waitFor(() -> shown.getHomedata() != null && shown.getHomedata().size() == 10);
        assertNull(find(c.get().getSupportFragmentManager(), Category_BottomSheetDialog.class));
        // The rebuilt fragment's list must be attached to a window, that is, actually on screen.
        assertTrue(shown.getRecyclerView().isAttachedToWindow());
        assertTrue(StubBackend.texts(shown.getRecyclerView()).startsWith("Mixtures Notes\n"));
    }

    /** Job 7: an item the user may open opens PDF_View with the file's URL, else the no-access alert. */
    @Test
    public void openNote() {
        HomeActivity home = home();
        Notes_Fragment notes = page(home, Notes_Fragment.class);
        StubBackend.waitFor(() -> notes.getHomedata().size() == 10);
        RecyclerView list = notes.getRecyclerView();
        // Drains intents started during setup so the checks below see only what the clicks start.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // Row 2 is an item this user may not open: nothing starts and the no-access alert shows.
        ContentTest.row(list, 2).findViewById(R.id.layout).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ContentTest.assertNoAccessAlert();
        ContentTest.row(list, 0).findViewById(R.id.layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PDF_View.class.getName(), open.getComponent().getClassName());
        // The "pdf" extra is the server's base URL plus files/pdf/sample.pdf.
        assertEquals(backend.server.baseUrl() + "files/pdf/sample.pdf", open.getStringExtra("pdf"));
    }

    /** Job 8: test series 10 a page with Buy or Purchased; a sector shows only its series from page 0; refresh shows all. */
    @Test
    public void testSeries() throws Exception {
        HomeActivity home = home();
        HomeTestSeries_fragment tests = page(home, HomeTestSeries_fragment.class);
        RecyclerView list = tests.getView().findViewById(R.id.recyclerView);
        // The adapter is set only once data arrives, so both the null case and the count are
        // checked.
        StubBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Each row reads title, price and status: the first is unbought at ₹ 199, the second
        // purchased.
        assertEquals("Pedagogy Sectional\n₹ 199\nBuy\n", StubBackend.texts(list.getChildAt(0)));
        assertEquals("Reasoning Sectional\n₹ 0\nPurchased\n", StubBackend.texts(list.getChildAt(1)));
        scrollToEnd(list);
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("1", backend.last("get_test_series").get("index"));

        tests.getView().findViewById(R.id.fab).performClick();
        // Here the sheet is found through the fragment tree rather than through a getter on the
        // fragment.
        pickSector(page(home, Category_BottomSheetDialog.class), 1);
        // Sector row 1 sends sector_id "2" and starts again at index 0; 5 series come back.
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 5);
        Map<String, String> call = backend.last("get_test_series");
        assertEquals("2", call.get("sector_id"));
        assertEquals("0", call.get("index"));

        StubBackend.pull(tests.getView().findViewById(R.id.swipeRefreshLayout));
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Refresh sends sector_id "all", whereas the notes refresh leaves the sector out.
        assertEquals("all", backend.last("get_test_series").get("sector_id"));
    }

    /** Job 9: the PDF is streamed to the PDFView under the loading dialog; the renderer's failure closes it; pages count. */
    @Test
    public void pdfViewer() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is put in background instead of running, so each task runs only when the
        // test takes it out.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PDF_View.class)
                .putExtra("pdf", Constants.URL_Image + "pdf/sample.pdf");
        PDF_View screen = Robolectric.buildActivity(PDF_View.class, i).setup().get();
        // Running the first queued task is what puts up the loading dialog.
        background.remove(0).run();
        StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // callbacks is private in PDFView, so it is read by reflection to fire a page change
        // without rendering.
        Field callbacks = PDFView.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((Callbacks) callbacks.get(screen.pdfView)).callOnPageChange(2, 12);
        assertEquals("(3/12)", screen.pageNumberTV.getText().toString());

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The renderer's failure is seen only as an UnsatisfiedLinkError printed to stderr, since
        // its native library is not linked in the JVM.
        System.setErr(new PrintStream(err, true));
        try {
            background.remove(0).run();
            StubBackend.waitFor(() -> !loading.isShowing());
        } finally {
            // Restored in finally so that a failed wait does not leave stderr redirected for later
            // tests.
            System.setErr(stderr);
        }
        assertTrue("the PDF's bytes reach the renderer", err.toString().contains("UnsatisfiedLinkError"));
        screen.findViewById(R.id.backArrowBtn).performClick();
        assertTrue(screen.isFinishing());

        // A screen left before its stream opens shows no dialog.
        PDF_View left = Robolectric.buildActivity(PDF_View.class, i).setup().get();
        // Going back before the stream task runs means that task must not show a dialog.
        left.findViewById(R.id.backArrowBtn).performClick();
        background.remove(0).run();
        StubBackend.waitFor(() -> true);
        // The latest dialog is still the first screen's, so no new one was made.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }
}
