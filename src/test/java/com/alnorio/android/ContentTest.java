/*
 * Robolectric tests of browsing course content: subjects, topics, video rows, the video and PDF
 * tabs, a PDF post's likes and its comments. Static helpers open screens with the intents the
 * app's own taps produce, replaying a started intent where one exists. They also lay out
 * RecyclerViews so that rows exist before they are read. Tests then check the started intents and
 * extras, the stored user values, the requests at StubBackend, and the toasts or dialogs.
 */
package com.alnorio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnorio.android.NewActivity.CourseActivity;
import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.adapter.TopicAdapter;
import com.alnorio.android.utils.UserSharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Subjects, topics, videos, PDF posts, likes and comments (job issue 8, jobs 1-6). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Requests and seeded data are read through this rule by endpoint or seed name.
     */
    @Rule public StubBackend backend = new StubBackend();

    /**
     * Two subjects, ids 101 and 102, sent as school_detail; row 0 is Mathematics and row 1 General
     * Ability.
     */
    static final String MATHS = "[{\"id\":\"101\",\"name\":\"Mathematics\",\"image\":\"img/course.png\"},"
            + "{\"id\":\"102\",\"name\":\"General Ability\",\"image\":\"img/course.png\"}]";

    /** The course page as CourseListAdapter opens it, under the given heading. */
    static CourseActivity course(String heading) {
        // title2 carries the heading that decides which screen a subject tap opens.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("school_detail", MATHS).putExtra("title", "NDA Foundation")
                .putExtra("title2", heading).putExtra("id", "1");
        return Robolectric.buildActivity(CourseActivity.class, i).setup().get();
    }

    /** The row view at a position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // Each poll measures the list 1080 wide and up to 20000 tall, then lays it out; a
        // RecyclerView only has holders for positions it has laid out, and the tall height reaches
        // deep rows such as 24.
        StubBackend.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertNoAccessAlert() {
        // The alert is the latest dialog shown, and its text is searched across the window's whole
        // view tree.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(StubBackend.texts(alert.getWindow().getDecorView())
                .contains("Sorry, you do not have access to this Course"));
    }

    /** Job 1: a subject under "Defencee" opens its topics, under another heading its videos and PDFs. */
    @Test
    public void subjectOpensNextScreen() {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        // A topic id set beforehand, which the subject tap is expected to clear, as the check
        // below shows.
        user.settopicid("7");
        CourseActivity page = course("Defencee");
        row(page.findViewById(R.id.recyclerView), 0).findViewById(R.id.layout).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicClass.class.getName(), next.getComponent().getClassName());
        assertEquals("Mathematics|Mathematics|1", next.getStringExtra("title") + "|"
                + next.getStringExtra("subjectName") + "|" + next.getStringExtra("id"));
        // The tap stores the course title, subject id 101 and an empty topic id.
        assertEquals("NDA Foundation|101|", user.getcourseid() + "|" + user.getsub_id() + "|" + user.gettopicid());

        page = course("Banking");
        // Under Banking the second subject opens the tab screen and stores id 102 with its name.
        row(page.findViewById(R.id.recyclerView), 1).findViewById(R.id.layout).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPdfTab.class.getName(), next.getComponent().getClassName());
        assertEquals("General Ability", next.getStringExtra("title"));
        assertEquals("102|General Ability", user.getsub_id() + "|" + user.getsubject());
    }

    /** The topics screen as the Defencee subject tap opens it. */
    static TopicClass topics() {
        CourseActivity page = course("Defencee");
        row(page.findViewById(R.id.recyclerView), 0).findViewById(R.id.layout).performClick();
        // Replays the intent the subject tap started, so TopicClass gets the same extras.
        return Robolectric.buildActivity(TopicClass.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** Job 2: the subject's topics numbered from 1, "Load Previous.." by last id, each topic's own videos shown and hidden. */
    @Test
    public void topicsPageAndExpand() {
        UserSharedPreferences user = StubBackend.signIn("1", "9000000001", "");
        TopicClass topics = topics();
        RecyclerView list = topics.findViewById(R.id.recyclerView);
        StubBackend.waitFor(() -> list.getAdapter() != null);
        assertEquals("Mathematics", ((TextView) topics.findViewById(R.id.headertextid)).getText().toString());
        // The first page has 20 topics and is requested with index 0, and the footer offers the
        // older page.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("1\nProbability\n", StubBackend.texts(row(list, 0)));
        assertEquals("0", backend.last("get_new_topic2").get("index"));
        assertEquals("Load Previous..\n", StubBackend.texts(topics.findViewById(R.id.footer_layout)));
        topics.findViewById(R.id.footer_layout).performClick();
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 25);
        // The next page is requested with index 6 and adds five topics, after which the footer is
        // hidden.
        assertEquals("6", backend.last("get_new_topic2").get("index"));
        assertEquals(View.GONE, topics.findViewById(R.id.footer_layout).getVisibility());
        // Numbering continues across pages, so the last row shows 25.
        assertEquals("25\nSets\n", StubBackend.texts(row(list, 24)));

        RecyclerView videos = row(list, 0).findViewById(R.id.recyclerView);
        // Expanding row 0 stores and requests topic id 25 and fills that row's own video list.
        row(list, 0).findViewById(R.id.topicNameLayout).performClick();
        StubBackend.waitFor(() -> videos.getAdapter() != null);
        assertEquals("25", user.gettopicid());
        assertEquals("25", backend.last("vimeo_video_get_2").get("topic_id"));
        assertEquals(View.VISIBLE, videos.getVisibility());
        RecyclerView vectors = row(list, 1).findViewById(R.id.recyclerView);
        row(list, 1).findViewById(R.id.topicNameLayout).performClick();
        StubBackend.waitFor(() -> vectors.getAdapter() != null);
        assertEquals(View.VISIBLE, vectors.getVisibility());
        // Two videos in row 0 and one in row 1 show that each row keeps its own list.
        assertEquals("2|1", videos.getAdapter().getItemCount() + "|" + vectors.getAdapter().getItemCount());
        // A second tap on the same row collapses it.
        row(list, 0).findViewById(R.id.topicNameLayout).performClick();
        assertEquals(View.GONE, videos.getVisibility());
        ((TopicAdapter) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(1), 2);
        assertEquals(View.GONE, vectors.getVisibility());
    }

    /** Job 2, offline: the topics screen shows the network alert, which closes, and sends nothing. */
    @Test
    public void topicsOffline() {
        StubBackend.signIn("1", "9000000001", "");
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        topics();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNotNull(alert.findViewById(R.id.tv_refresh));
        // Nothing was requested for topics while offline.
        assertNull(backend.last("get_new_topic2"));
        alert.findViewById(R.id.iv_cancel).performClick();
        assertFalse(alert.isShowing());
    }

    /** Job 3: a video row opens the player when allowed, else the no-access alert; download asks, then queues. */
    @Test
    public void videoRows() {
        StubBackend.signIn("1", "9000000001", "");
        TopicClass topics = topics();
        RecyclerView list = topics.findViewById(R.id.recyclerView);
        StubBackend.waitFor(() -> list.getAdapter() != null);
        RecyclerView videos = row(list, 0).findViewById(R.id.recyclerView);
        row(list, 0).findViewById(R.id.topicNameLayout).performClick();
        StubBackend.waitFor(() -> videos.getAdapter() != null);
        // Row 0 is refused and row 1 plays, as checked below.
        View paid = row(videos, 0), free = row(videos, 1);
        assertEquals("Probability: Introduction\n12:40\n", StubBackend.texts(free));
        free.findViewById(R.id.videoPic).performClick();
        Intent play = shadowOf(topics).getNextStartedActivity();
        assertEquals(NewVideoActivity.class.getName(), play.getComponent().getClassName());
        // The video extra is empty for this row, which plays through its vimeo extra.
        assertEquals("1|Probability: Introduction|vimeo|500001||img/thumb.png", String.join("|", play.getStringExtra("id"),
                play.getStringExtra("name"), play.getStringExtra("type"), play.getStringExtra("vimeo"),
                play.getStringExtra("video"), play.getStringExtra("thumbnail")));

        paid.findViewById(R.id.videodetaillayout).performClick();
        // No player starts for a row without access; the no-access alert shows instead.
        assertNull(shadowOf(topics).getNextStartedActivity());
        assertNoAccessAlert();

        // Without storage permission the tap asks for it and queues no download.
        paid.findViewById(R.id.downloadPic).performClick();
        assertNotNull(shadowOf(topics).getLastRequestedPermission());
        DownloadManager dm = (DownloadManager) topics.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, the same tap queues one download.
        paid.findViewById(R.id.downloadPic).performClick();
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest queued = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("https://cdn.jwplayer.com/manifests/Jw7Qk2Lm.m3u8", queued.getUri().toString());
        // Saved in the public Downloads folder under .DefenceVideo, named after the video title
        // with .mp4 added.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                ".DefenceVideo/Probability: Conditional Probability.mp4").getPath(), queued.getDestination().getPath());
        assertEquals("Downloading......", ShadowToast.getTextOfLatestToast());
    }

    /** The list of VideoPdfTab's videos (false) or PDF (true) tab, once loaded. */
    static RecyclerView tab(VideoPdfTab screen, boolean pdf) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their pdf argument, and the list is read directly from the
            // Page field.
            if (f.requireArguments().getBoolean("pdf") == pdf) {
                RecyclerView list = ((VideoPdfTab.Page) f).list;
                StubBackend.waitFor(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no tab");
    }

    /** Job 4: the subject's videos and PDF posts in two tabs; a post opens when allowed, else the alert. */
    @Test
    public void videoPdfTabs() {
        StubBackend.signIn("1", "9000000001", "");
        CourseActivity page = course("Banking");
        row(page.findViewById(R.id.recyclerView), 0).findViewById(R.id.layout).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        VideoPdfTab screen = Robolectric.buildActivity(VideoPdfTab.class, open).setup().get();
        assertEquals("Mathematics", ((TextView) screen.findViewById(R.id.headertextid)).getText().toString());
        // The tab screen opens on videos unless an index extra says otherwise, as the last check
        // shows.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView videos = tab(screen, false);
        assertEquals(4, videos.getAdapter().getItemCount());
        assertTrue(StubBackend.texts(row(videos, 0)).startsWith("Sets: Introduction\n"));
        RecyclerView posts = tab(screen, true);
        assertEquals(2, posts.getAdapter().getItemCount());
        assertEquals("Vectors Practice Set\n", StubBackend.texts(row(posts, 0)));
        assertEquals("Probability Formula Sheet\n", StubBackend.texts(row(posts, 1)));
        // The post at row 1 opens its viewer with int postid 1; row 0 has no access and shows the
        // alert.
        row(posts, 1).performClick();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(Pdf_view_Webview_with_like.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("postid", 0));
        row(posts, 0).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNoAccessAlert();

        // Reopened with index 1, the pager starts on the PDF tab.
        screen = Robolectric.buildActivity(VideoPdfTab.class, open.putExtra("index", 1)).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** Post 1's screen, once get_post has answered. */
    static Pdf_view_Webview_with_like post() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Pdf_view_Webview_with_like.class).putExtra("postid", 1);
        Pdf_view_Webview_with_like post = Robolectric.buildActivity(Pdf_view_Webview_with_like.class, i).setup().get();
        // A non-null title is the sign that get_post has answered.
        StubBackend.waitFor(() -> post.title != null);
        return post;
    }

    static void assertLike(Pdf_view_Webview_with_like post, String text, boolean liked) {
        assertEquals(text, post.tv_like.getText().toString());
        // The icon is checked by the drawable resource it was created from, and the text colour
        // against the app colour for each state.
        assertEquals(liked ? R.drawable.ic_bulb_filled : R.drawable.ic_bulb_lightup,
                shadowOf(post.iv_like.getDrawable()).getCreatedFromResId());
        assertEquals(post.getColor(liked ? R.color.like_text_color : R.color.text_lightgray), post.tv_like.getCurrentTextColor());
    }

    /** Job 5: the post's title, counts and like state for this user; like toggles at the stub; comments open. */
    @Test
    public void pdfPostLikeAndComments() {
        StubBackend.signIn("1", "9000000001", "");
        Pdf_view_Webview_with_like post = post();
        // get_post is sent with the signed-in user's id, so the like state shown is this user's.
        assertEquals("1", backend.last("get_post").get("user_id"));
        assertEquals("Probability Formula Sheet", post.title);
        assertEquals("Comments (2)", post.tv_commentcount.getText().toString());
        assertLike(post, "Like (1)", false);
        // Polls because the renderer logs only after the PDF has been fetched.
        StubBackend.waitFor(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
        assertTrue("the PDF's bytes reach the renderer (whose native library fails here)",
                ShadowLog.getLogsForTag("PDFView").get(0).throwable instanceof UnsatisfiedLinkError);

        // Each tap flips the like, 1 to 2, back to 1, then 2 again, and the icon and colour follow
        // each time.
        post.lay_like.performClick();
        StubBackend.waitFor(() -> post.likecount == 2);
        assertLike(post, "Like (2)", true);
        post.lay_like.performClick();
        StubBackend.waitFor(() -> post.likecount == 1);
        assertLike(post, "Like (1)", false);
        post.lay_like.performClick();
        StubBackend.waitFor(() -> post.likecount == 2);
        assertEquals("1", backend.last("like_post").get("cid"));
        // A freshly opened post also shows the liked state, so that state comes from the backend
        // and not from the first screen's memory.
        assertLike(post(), "Like (2)", true);

        post.lay_comment.performClick();
        Intent comments = shadowOf(post).getNextStartedActivity();
        assertEquals(Comment_Common_homepage.class.getName(), comments.getComponent().getClassName());
        // Comments open with post type 4 as a string and postid as an int.
        assertEquals("4", comments.getStringExtra("posttype"));
        assertEquals(1, comments.getIntExtra("postid", 0));

        shadowOf((ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, a like tap shows a toast and the request count stays the same.
        int calls = backend.server.requests.size();
        post.lay_like.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.server.requests.size());
    }

    /** Job 6: the post's comments with dates and admin replies; own comments deleted; a sent comment listed and counted. */
    @Test
    public void comments() throws Exception {
        StubBackend.signIn("1", "9000000001", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Comment_Common_homepage.class)
                .putExtra("posttype", "4").putExtra("postid", 1);
        Comment_Common_homepage screen = Robolectric.buildActivity(Comment_Common_homepage.class, i).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Expected dates are formatted here with dd-MM-yyyy in the JVM's default time zone.
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // Each row lists author, date and text, then one Admin and replied block per reply; only
        // the second row carries a Delete label.
        assertEquals("Ravi Kumar\n" + day.format(new Date(1714561200000L)) + "\nPlease add more questions on Bayes theorem.\n"
                + "Admin\nreplied\nA new set is coming next week.\nAdmin\nreplied\nIt is now in the Probability topic.\n",
                StubBackend.texts(row(list, 0)));
        assertEquals("Asha Verma\n" + day.format(new Date(1714557600000L)) + "\nDelete\nVery helpful, thanks!\n"
                + "Admin\nreplied\nGlad it helps. Keep practising!\n", StubBackend.texts(row(list, 1)));

        // Text made only of spaces is refused before any request is sent.
        screen.et_comment.setText("  ");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("add_comment"));
        // A reply without its text shows no replies, not those the reused row held before.
        backend.<List<JSONObject>>seed("comments").get(1).getJSONArray("reply").getJSONObject(0).remove("reply");
        screen.et_comment.setText("Thanks for the sheet");
        screen.findViewById(R.id.tv_submit).performClick();
        // The sent comment is listed first, and row 1 then shows no Admin lines.
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(StubBackend.texts(row(list, 0)).contains("Thanks for the sheet"));
        assertFalse(StubBackend.texts(row(list, 1)).contains("Admin"));
        // Reopening the post shows the comment count raised to 3.
        assertEquals("Comments (3)", post().tv_commentcount.getText().toString());

        // The comment that showed Delete has moved from row 1 to row 2 now that the new one sits
        // on top.
        row(list, 2).findViewById(R.id.lay_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StubBackend.texts(confirm.getWindow().getDecorView()).contains("You want to delete this comment"));
        // Confirming sends delete_comment with id 1, and the list drops back to two rows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("1", backend.last("delete_comment").get("id"));
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
    }
}
