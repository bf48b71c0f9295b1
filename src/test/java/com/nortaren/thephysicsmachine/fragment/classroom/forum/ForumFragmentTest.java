/*
 * Exercises the forum: the ranked post list, its sort options and search, vote toggling, new
 * posts, row menus that depend on who owns the post, and posts with no timestamp. Tests first
 * change seeded Firestore documents, then open the forum and read the rows back as short text
 * through rows(). The static pick, delete and stored helpers open a row's popup menu, confirm a
 * delete and read a post back from Firestore. The profile test uses them too.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.Client;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/**
 * A tall screen, so that every post row is laid out as a RecyclerView child and row(i) can reach
 * it.
 */
@Config(qualifiers = "h1500dp")
public class ForumFragmentTest extends AppTest {
    private HomeActivity home;

    private void openForum() {
        signInAda();
        home = start(HomeActivity.class);
        home.toForum();
        idle();
    }

    /**
     * Returns null past the last row, and that ends the loop in rows().
     */
    private View row(int i) {
        return ((RecyclerView) home.findViewById(R.id.classroom_rv_recyclerView)).getChildAt(i);
    }

    /** Each row's first word and comment count, top to bottom. */
    private String rows() {
        String rows = "";
        for (int i = 0; row(i) != null; i++) {
            rows += " " + text(row(i), R.id.clasroomPost_tv_postContents).split(" ")[0]
                    + text(row(i), R.id.classroomPost_tv_repliesNumber);
        }
        return rows.trim();
    }

    private void search(String query) {
        ((SearchView) home.findViewById(R.id.classroom_sv_searchView)).setQuery(query, false);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a row's options; picks the item titled so, if any; returns the titles offered. */
    public static String pick(View options, String title) {
        options.performClick();
        idle();
        // The options menu is a popup whose content view is a ListView of item titles.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String titles = "";
        for (int i = 0; i < menu.getCount(); i++) {
            titles += " " + menu.getItemAtPosition(i);
            // A null title never matches, so pick(options, null) only lists the titles.
            if (menu.getItemAtPosition(i).toString().equals(title)) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
        return titles.trim();
    }

    public static void delete(View options) {
        pick(options, "Delete");
        // Delete asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static DocumentSnapshot stored(String post) {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("posts").document(post).get();
        // Task.getResult throws if the task has not finished, so the read must complete during
        // idle() before it is called.
        idle();
        return read.getResult();
    }

    @Test
    public void listsRankedPostsSortsAndSearches() {
        // Age outweighs a few votes either way: Isaac's downvoted post falls below the newer unvoted
        // one yet stays above Ada's older upvoted one; Marie's ties Ada's on votes, so leads.
        FirebaseFirestore.getInstance().collection("posts").document("post2").set(Collections.singletonMap(
                "votes", Collections.singletonMap("uid-ada", -1L)), SetOptions.merge());
        openForum();
        assertEquals("What's0 Tip:0 Is1 When2", rows());
        Spinner sort = home.findViewById(R.id.classroom_s_spinner);
        // Sort option 1 keeps the default order, and option 2 reverses it.
        sort.setSelection(1);
        idle();
        assertEquals("What's0 Tip:0 Is1 When2", rows());
        sort.setSelection(2);
        idle();
        assertEquals("When2 Is1 Tip:0 What's0", rows());
        // Only one post contains "weight".
        search("weight");
        assertEquals("Is1", rows());
    }

    @Test
    public void votesToggleAndKeepOtherUsersVotes() {
        openForum();
        // The count starts at 2, which includes the signed-in user's upvote.
        assertEquals("2", text(row(1), R.id.classroomPost_tv_voteNumber));
        int[] clicks = {R.id.classroomPost_iv_upVote, R.id.classroomPost_iv_downVote,
                R.id.classroomPost_iv_upVote, R.id.classroomPost_iv_downVote, R.id.classroomPost_iv_downVote};
        for (int i = 0; i < clicks.length; i++) {
            row(1).findViewById(clicks[i]).performClick();
            // The expected counts are 1, 0, 2, 0, 1. The first upvote removes the user's vote, a
            // downvote makes it -1, an upvote makes it +1, a downvote makes it -1 again, and the
            // second downvote removes it.
            assertEquals("10201".substring(i, i + 1), text(row(1), R.id.classroomPost_tv_voteNumber));
        }
        // The vote writes are stored during idle(). The map keeps the other user's vote and
        // records the signed-in user's vote as 0.
        idle();
        assertEquals(Map.of("uid-ada", 0L, "uid-isaac", 1L), stored("post3").get("votes"));
        // A row recycled from a post Ada upvoted to one she did not: her click is an upvote.
        RecyclerView list = home.findViewById(R.id.classroom_rv_recyclerView);
        // One holder is bound to position 2 and then to position 3, so any vote state from the
        // first bind must be replaced.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 2);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 3);
        recycled.itemView.findViewById(R.id.classroomPost_iv_upVote).performClick();
        // The click counts as a new upvote, not as removing the vote shown on the earlier row.
        assertEquals("3", text(recycled.itemView, R.id.classroomPost_tv_voteNumber));
    }

    @Test
    public void newPostRefusesEmptyTextThenIsStoredAndFound() {
        openForum();
        home.findViewById(R.id.classroom_iv_newPost).performClick();
        idle();
        View post = home.findViewById(R.id.newPost_b_btnPost);
        post.performClick();
        idle();
        // A post with empty contents is refused, and the new-post screen stays open.
        assertEquals("You cannot make a post with no contents!", ShadowToast.getTextOfLatestToast());
        assertEquals("New Post", home.getSupportActionBar().getTitle());
        ((TextView) home.findViewById(R.id.newPost_tv_postContents)).setText("Why is the sky blue?");
        post.performClick();
        idle();
        // Five rows: the four seeded posts plus the new one.
        assertEquals(5, rows().split(" ").length);
        search("sky");
        assertEquals("Why0", rows());
        assertEquals("Ada", text(row(0), R.id.classroomPost_tv_userName));
        // Going back from the forum must leave a single fragment view in the frame.
        home.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.home_fl_frameLayout)).getChildCount());
    }

    @Test
    public void ownPostsCanBeDeletedOthersOnlyReported() {
        openForum();
        // Another user's post offers only Report, and the null title picks nothing.
        assertEquals("Report", pick(row(1).findViewById(R.id.classroomPost_tv_textViewOptions), null));
        View own = row(3).findViewById(R.id.classroomPost_tv_textViewOptions);
        // The user's own post also offers Edit and Delete.
        assertEquals("Edit Delete Report", pick(own, null));
        delete(own);
        assertEquals("What's0 Tip:0 Is1", rows());
        // getData returns null once the document no longer exists.
        assertNull(stored("post1").getData());
    }

    @Test
    public void postWithoutTimeStaysListedWhenSortedOrFound() throws Exception {
        // Set without merge and with no timestamp field.
        FirebaseFirestore.getInstance().collection("posts").document("post5").set(
                Map.of("user", "Isaac", "contents", "Untimed post", "votes", Map.of()));
        // The post is also added to the Algolia "posts" index so that search can find it. The
        // callback does nothing.
        new Client("", "").getIndex("posts").saveObjectsAsync(new JSONArray().put(
                new JSONObject().put("objectID", "post5").put("contents", "Untimed post")), (c, e) -> { });
        openForum();
        ((Spinner) home.findViewById(R.id.classroom_s_spinner)).setSelection(1);
        idle();
        // With sort option 1 the post without a timestamp comes first and is not dropped.
        assertEquals("Untimed0", rows().split(" ")[0]);
        search("untimed");
        assertEquals("Untimed0", rows());
    }
}
