/*
 * Covers a post with a picked picture: the image chooser's result, the upload that goes with the
 * post, finding the post by search and showing its picture in the post view. It also covers the
 * failure when the picture cannot be read. Each test registers bytes for a content URI with
 * Robolectric's ShadowContentResolver. The shared helper then returns that URI as the chooser's
 * result.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A tall screen, so that the searched post's row is laid out and can be found by its text.
 */
@Config(qualifiers = "h2000dp")
public class NewPostFragmentTest extends AppTest {

    /** The picked picture goes to Storage with the post, search finds the post, and it shows the picture (through Glide). */
    @Test
    public void postWithPickedImageIsFoundBySearchAndShowsIt() throws Exception {
        // A 20×10 picture, twice as wide as it is tall, which the final check relies on.
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        // Reads of this URI through the content resolver receive the PNG bytes.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        postWithPicture(home, uri, "A picture of my setup");
        ((SearchView) home.findViewById(R.id.classroom_sv_searchView)).setQuery("picture setup", false);
        idle();

        ArrayList<View> rows = new ArrayList<>();
        // Finds the view holding the post text, then climbs its parents up to the view just under
        // the RecyclerView, which is the clickable row.
        home.getWindow().getDecorView().findViewsWithText(rows, "A picture of my setup", View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        home.findViewById(R.id.post_iv_viewImageButton).performClick();
        ImageView image = home.findViewById(R.id.post_iv_image);
        // The picture loads asynchronously, so this polls up to 100 × 20 ms, about two seconds,
        // until the drawable appears.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The 2:1 aspect ratio must survive any scaling of the picture.
        assertEquals(2 * shown.getHeight(), shown.getWidth());
    }

    /** A picked picture that can no longer be read fails to upload: the post stays on screen to send again. */
    @Test
    public void failedPictureUploadKeepsThePostOnScreen() {
        Uri uri = Uri.parse("content://media/external/images/2");
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        // Every read throws, so the upload cannot get the picture's bytes.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("The file is gone");
            }
        });
        postWithPicture(home, uri, "My setup");
        assertEquals("My setup", ((TextView) home.findViewById(R.id.newPost_tv_postContents)).getText().toString());
        // The post button is enabled again, so the user can send the post once more.
        assertTrue(home.findViewById(R.id.newPost_b_btnPost).isEnabled());
        assertEquals("The picture could not be uploaded, so nothing was posted.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a new post, picks the picture at uri, writes the contents and posts it. */
    private static void postWithPicture(HomeActivity home, Uri uri, String contents) {
        home.toNewPost();
        idle();
        home.findViewById(R.id.newPost_b_btnImage).performClick();
        // Answers the chooser that the image button started, with RESULT_OK and the picture's URI.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        ((TextView) home.findViewById(R.id.newPost_tv_postContents)).setText(contents);
        home.findViewById(R.id.newPost_b_btnPost).performClick();
        idle();
    }
}
