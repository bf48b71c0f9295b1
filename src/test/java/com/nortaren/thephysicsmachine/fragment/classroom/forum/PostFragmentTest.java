/*
 * Robolectric tests for the forum post screen. Each test reaches it through openPost1, which signs
 * Ada in, opens Home's forum and taps the row containing "When should", the post the storage
 * checks call post1. The tests act only through views: in() finds the list row showing a text, and
 * send() types into a field and taps its send icon. They then check the shown text, visibility and
 * the Firestore documents, using the delete, pick and stored helpers from ForumFragmentTest.
 * openPost1 sets the home field, so every helper that reads it needs that call first.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import static com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragmentTest.delete;
import static com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragmentTest.pick;
import static com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragmentTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.fragment.classroom.ClassroomFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The 2000dp-tall screen lets the post and its comment lists lay out more rows, since
 * findViewsWithText only sees views that exist.
 */
@Config(qualifiers = "h2000dp")
public class PostFragmentTest extends AppTest {
    private HomeActivity home;

    private void openPost1() {
        signInAda();
        home = start(HomeActivity.class);
        home.toForum();
        // The forum list fills asynchronously, so without this idle the "When should" row may not
        // exist yet and in() would fail on an empty result.
        idle();
        in("When should", 0).performClick();
        idle();
    }

    /** The view with this id in the list row (post, comment or reply) that shows the text. */
    private View in(String text, int id) {
        // findViewsWithText matches any view whose text contains the string, ignoring case, so a
        // prefix such as "Write down which" is enough. The first match in tree order wins, and no
        // match makes get(0) throw IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the matched text view to the direct child of a RecyclerView, which is the
        // row's item view, so the text must be shown inside some RecyclerView row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // An id of 0 is never a generated resource id, so it asks for the row itself, for instance
        // to click it. Any other id is looked up only within that row, which keeps views with the
        // same id in other rows out.
        return id == 0 ? row : row.findViewById(id);
    }

    /**
     * Also serves for EditText and Button, as both extend TextView.
     */
    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return text(home.findViewById(id));
    }

    /** Types into a field the user tapped (Robolectric's activity focus is set by hand), then sends. */
    private void send(int field, String text, int button) {
        TextView input = home.findViewById(field);
        input.requestFocus();
        shadowOf(home).setCurrentFocus(input);
        input.setText(text);
        // The idle after the click lets the write and the list refresh finish, so callers can
        // assert on the result right away.
        home.findViewById(button).performClick();
        idle();
    }

    /**
     * A comment's replies are listed only after its view-replies button is tapped, so reply rows
     * can be found by text only after this.
     */
    private void showReplies(String comment) {
        in(comment, R.id.commentItem_b_viewReplies).performClick();
        idle();
    }

    @Test
    public void showsCommentsAndRepliesAndTakesNewOnes() {
        openPost1();
        assertEquals("View Post", home.getSupportActionBar().getTitle());
        // The reply row shows the author and the addressed name on consecutive lines, so the
        // screen text is searched for both as one piece.
        showReplies("Use the first one");
        assertTrue(screenText(home).contains("Ada\n@Isaac\n"));
        assertTrue(screenText(home).contains("That makes sense, thanks!"));
        send(R.id.post_et_commentEditText, "Thanks, both!", R.id.post_iv_sendButton);
        // The post starts with two comments, so the new top-level comment makes 3.
        assertEquals("3", text(R.id.post_tv_commentsNumber));
        // Tapping a comment's reply icon switches input to the reply field and button (the ids
        // ending in R) that the next send uses.
        in("Write down which", R.id.commentItem_iv_replyImageView).performClick();
        send(R.id.post_et_commentEditTextR, "I will!", R.id.post_iv_sendButtonR);
        // The view-replies button counts the new reply before the replies are expanded; the new
        // reply then shows as Ada's, addressed to @Marie.
        assertEquals("1 Reply", text(in("Write down which", R.id.commentItem_b_viewReplies)));
        showReplies("Write down which");
        assertTrue(screenText(home).contains("Ada\n@Marie\n"));
        assertTrue(screenText(home).contains("Thanks, both!"));
        assertTrue(screenText(home).contains("I will!"));
    }

    @Test
    public void votesToggleAndKeepOtherUsersVotes() {
        openPost1();
        // Expected count after each click, starting from 2: up adds Ada's +1 (3), down flips it to
        // -1 (1), down again withdraws it (2), up gives +1 (3), and up again withdraws it (2).
        int[] clicks = {R.id.post_iv_upVote, R.id.post_iv_downVote, R.id.post_iv_downVote,
                R.id.post_iv_upVote, R.id.post_iv_upVote};
        assertEquals("2", text(R.id.post_tv_voteNumber));
        // There is no idle between clicks, so the shown count must change at each click without
        // waiting for storage.
        for (int i = 0; i < clicks.length; i++) {
            home.findViewById(clicks[i]).performClick();
            assertEquals("31232".substring(i, i + 1), text(R.id.post_tv_voteNumber));
        }
        idle();
        // A withdrawn vote stays in the map as 0 under Ada's uid, and the other voters' entries
        // are left as they were.
        assertEquals(Map.of("uid-ada", 0L, "uid-isaac", 1L, "uid-marie", 1L), stored("post1").get("votes"));
    }

    @Test
    public void editsAndDeletesOwnCommentsRepliesAndPost() {
        openPost1();
        showReplies("Use the first one");
        // Edit on a reply loads its text into the reply field, not the comment field.
        pick(in("That makes sense", R.id.replyItem_tv_textViewOptions), "Edit");
        assertEquals("That makes sense, thanks!", text(R.id.post_et_commentEditTextR));
        send(R.id.post_et_commentEditTextR, "Got it.", R.id.post_iv_sendButtonR);
        // The replies are expanded again after the send, and the reply row is then found by its
        // new text.
        showReplies("Use the first one");
        assertEquals(View.VISIBLE, in("Got it.", R.id.replyItem_tv_editedTextView).getVisibility());
        delete(in("Got it.", R.id.replyItem_tv_textViewOptions));
        // Deleting the only reply hides the view-replies button altogether.
        assertEquals(View.GONE, in("Use the first one", R.id.commentItem_b_viewReplies).getVisibility());
        // On a comment that is not Ada's, the options come to "Report" alone, with no Edit or
        // Delete.
        assertEquals("Report", pick(in("Write down which", R.id.commentItem_tv_textViewOptions), null));

        send(R.id.post_et_commentEditText, "Thanks!", R.id.post_iv_sendButton);
        pick(in("Thanks!", R.id.commentItem_tv_textViewOptions), "Edit");
        assertEquals("Thanks!", text(R.id.post_et_commentEditText));
        send(R.id.post_et_commentEditText, "Thanks a lot!", R.id.post_iv_sendButton);
        // Editing replaces the comment in place, so the count stays at 3.
        assertEquals("3", text(R.id.post_tv_commentsNumber));
        assertEquals(View.VISIBLE, in("Thanks a lot!", R.id.commentItem_tv_editedTextView).getVisibility());
        in("Thanks a lot!", R.id.commentItem_iv_replyImageView).performClick();
        send(R.id.post_et_commentEditTextR, "Me too.", R.id.post_iv_sendButtonR);
        // The comment's document id is looked up by its contents while it still exists, so its
        // replies subcollection can still be checked after the delete.
        CollectionReference comments = FirebaseFirestore.getInstance().collection("posts").document("post1").collection("comments");
        Task<QuerySnapshot> read = comments.whereEqualTo("contents", "Thanks a lot!").get();
        idle();
        CollectionReference replies = comments.document(read.getResult().iterator().next().getId()).collection("replies");
        delete(in("Thanks a lot!", R.id.commentItem_tv_textViewOptions));
        assertEquals("2", text(R.id.post_tv_commentsNumber));
        read = replies.get();
        idle();
        // Firestore keeps a subcollection when its parent document is deleted, so an empty replies
        // collection shows that deleting the comment also removed "Me too.".
        assertEquals(0, read.getResult().size());

        // Deleting the post itself removes post1 and returns Home to the classroom screen.
        delete(home.findViewById(R.id.post_tv_textViewOptions));
        assertNull(stored("post1").getData());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_fl_frameLayout)
                instanceof ClassroomFragment);
        home.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // After back, the frame layout must hold a single child view.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.home_fl_frameLayout)).getChildCount());
    }

    /** Back to the forum while a write is pending; its answer comes after the post screen is gone. */
    private void leave() {
        home.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Reopening the post loads it again, so the counts read next come from storage and not
        // from the screen that was left.
        in("When should", 0).performClick();
        idle();
    }

    @Test
    public void leavingBeforeACommentReplyOrDeleteIsWrittenKeepsTheAppRunning() {
        openPost1();
        ((TextView) home.findViewById(R.id.post_et_commentEditText)).setText("Bye!");
        // The field is filled without send(), so there is no focus and no idle and the write is
        // still pending when leave() goes back.
        home.findViewById(R.id.post_iv_sendButton).performClick();
        leave();
        // 3 shows the comment was stored even though its screen was gone when the answer came.
        assertEquals("3", text(R.id.post_tv_commentsNumber));
        in("Write down which", R.id.commentItem_iv_replyImageView).performClick();
        ((TextView) home.findViewById(R.id.post_et_commentEditTextR)).setText("Bye!");
        home.findViewById(R.id.post_iv_sendButtonR).performClick();
        leave();
        assertEquals("1 Reply", text(in("Write down which", R.id.commentItem_b_viewReplies)));
        pick(home.findViewById(R.id.post_tv_textViewOptions), "Delete");
        // The delete is confirmed and the screen is left before any idle, so the delete finishes
        // only after back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(stored("post1").getData());
    }

    @Test
    public void recycledCommentRowShowsOnlyItsOwnLabelAndReplies() {
        // Marks c1 as edited before the post opens, so one of the bound comments carries the
        // edited label that the rebind must clear.
        FirebaseFirestore.getInstance().collection("posts").document("post1").collection("comments")
                .document("c1").set(Collections.singletonMap("edited", true), SetOptions.merge());
        openPost1();
        RecyclerView list = home.findViewById(R.id.post_rv_commentsRecyclerView);
        // A holder of view type 0 is made outside the list's own recycling and bound to two
        // positions in turn, as a recycled row would be.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        View replies = recycled.itemView.findViewById(R.id.commentItem_b_viewReplies);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 1);
        // The reply count arrives asynchronously, hence the idle before reading the button.
        idle();
        assertEquals("1 Reply", text(replies));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 0);
        idle();
        // Position 0 has no replies and no edited label, so a row still showing position 1's
        // button or label fails here.
        assertEquals(View.GONE, replies.getVisibility());
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.commentItem_tv_editedTextView).getVisibility());
    }
}
