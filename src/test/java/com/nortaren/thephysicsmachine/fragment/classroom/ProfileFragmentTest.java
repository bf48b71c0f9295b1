/*
 * Exercises the profile screen and its list of the signed-in user's posts: the profile text, the
 * order of the posts, opening one, deleting one and editing another. The row and post helpers read
 * the shared home field, which each test sets before it uses them. The delete, pick and stored
 * helpers come from the forum test.
 */
package com.nortaren.thephysicsmachine.fragment.classroom;

import static com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragmentTest.delete;
import static com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragmentTest.pick;
import static com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragmentTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class ProfileFragmentTest extends AppTest {
    private HomeActivity home;

    /**
     * Returns null once i is past the last child, and the delete step relies on that.
     */
    private View row(int i) {
        return ((RecyclerView) home.findViewById(R.id.yourPosts_rv_recyclerView)).getChildAt(i);
    }

    private String post(int i) {
        return ((TextView) row(i).findViewById(R.id.clasroomPost_tv_postContents)).getText().toString();
    }

    @Test
    public void showsUserAndYourPostsRankedToOpenDeleteAndEdit() {
        signInAda();
        // Ada's newer post gets as many votes as her older one, so it ranks first.
        Map<String, Long> votes = Map.of("uid-isaac", 1L, "uid-marie", 1L);
        // Merging only the votes map keeps the post's other fields. The same map is used again
        // later to check that an edit keeps the votes.
        FirebaseFirestore.getInstance().collection("posts").document("post4")
                .set(Collections.singletonMap("votes", votes), SetOptions.merge());
        home = start(HomeActivity.class);
        home.toProfile();
        idle();
        assertTrue(screenText(home).contains(
                "Ada\nada@example.com\nPoints: 340\nCurrent streak: 1\nMax streak: 7\n"));
        home.findViewById(R.id.profile_b_yourPosts).performClick();
        idle();
        assertEquals("Your Posts", home.getSupportActionBar().getTitle());
        // The newer post comes first because its votes now equal those of the older post.
        assertTrue(post(0).startsWith("What's the difference"));
        assertTrue(post(1).startsWith("When should"));

        // The second row opens the post view. Back returns to the list before the options menus
        // are used.
        row(1).performClick();
        idle();
        assertTrue(screenText(home).contains("View Post\nAda\n"));
        home.onBackPressed();
        idle();

        delete(row(0).findViewById(R.id.classroomPost_tv_textViewOptions));
        // After the delete only one row is left, so the second child is null and the remaining
        // post moves to the top.
        assertNull(row(1));
        assertTrue(post(0).startsWith("When should"));

        pick(row(0).findViewById(R.id.classroomPost_tv_textViewOptions), "Edit");
        assertEquals("Edit Post", home.getSupportActionBar().getTitle());
        TextView contents = home.findViewById(R.id.newPost_tv_postContents);
        assertTrue(contents.getText().toString().startsWith("When should"));
        contents.setText("Which kinematics equation when?");
        home.findViewById(R.id.newPost_b_btnPost).performClick();
        idle();
        // Read back from the store: the edit replaces the contents and sets edited, while the
        // votes and the original timestamp stay the same.
        DocumentSnapshot post1 = stored("post1");
        assertEquals("Which kinematics equation when?", post1.getString("contents"));
        assertEquals(true, post1.get("edited"));
        assertEquals(votes, post1.get("votes"));
        assertEquals(1709290000, post1.getTimestamp("timestamp").getSeconds());
    }

    @Test
    public void yourPostsRankNewestFirstAndKeepPostsWithoutTime() {
        signInAda();
        // A plain set without merge, so this post has no timestamp field at all.
        FirebaseFirestore.getInstance().collection("posts").document("post5").set(
                Map.of("user", "Ada", "contents", "Untimed post", "votes", Map.of()));
        home = start(HomeActivity.class);
        home.toProfile();
        idle();
        home.findViewById(R.id.profile_b_yourPosts).performClick();
        idle();
        // Newer posts lead: two votes do not lift Ada's older post above her unvoted ones.
        assertTrue(post(0).startsWith("Untimed post"));
        assertTrue(post(1).startsWith("What's the difference"));
        assertTrue(post(2).startsWith("When should"));
    }
}
