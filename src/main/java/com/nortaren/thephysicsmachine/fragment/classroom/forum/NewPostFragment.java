/*
 * Lets the user write a new forum post or edit an existing one, with an optional picture. An edit
 * starts through newPostInstance, which passes the post as a serialized PostItemModel; onCreate
 * reads it back, and a null model means a new post. A picture chosen in the system picker is
 * previewed and held as filePath until post() uploads it to Firebase Storage. The Firestore
 * document is written only after that upload succeeds. Each successful write calls a cloud
 * function to refresh the search index, and the host is told through onFragmentInteraction(1).
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.custom.GlideApp;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.PostItemModel;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NewPostFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Request code for the image picker; onActivityResult accepts only results that carry it.
     */
    private final int PICK_IMAGE_REQUEST = 71;
    private static final String TAG = "NewPostFragment";
    /**
     * The URI of a newly picked picture that is waiting to be uploaded. Null means post() uploads
     * nothing; the Remove image menu item clears it.
     */
    private Uri filePath;
    private ImageView imageView;
    FirebaseStorage storage;
    StorageReference storageReference;
    FirebaseFirestore db;
    private static final String POST_ITEM_MODEL = "postItemModel";
    /**
     * The post being edited, or null for a new post. Its ID, image path, timestamp and votes are
     * reused when the edit is saved.
     */
    private PostItemModel postItemModel;

    public NewPostFragment() {
        // Required empty public constructor
    }

    public static NewPostFragment newInstance() {
        NewPostFragment f = new NewPostFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Starts the screen in edit mode. PostItemModel must be Serializable for the bundle to carry
     * it.
     */
    public static NewPostFragment newPostInstance(PostItemModel postItemModel) {
        NewPostFragment f = new NewPostFragment();
        Bundle args = new Bundle();
        args.putSerializable(POST_ITEM_MODEL, postItemModel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no model under the key, postItemModel stays null and the screen
        // makes a new post.
        if (getArguments() != null) {
            postItemModel = (PostItemModel) getArguments().getSerializable(POST_ITEM_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_post, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching fails here with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView user = view.findViewById(R.id.newPost_tv_userName);
        // Read once here, then passed to post() by the button's listener.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        db = FirebaseFirestore.getInstance();

        if (currentUser != null) {
            user.setText(currentUser.getDisplayName());
        }

        ImageView btnImage = view.findViewById(R.id.newPost_b_btnImage);
        imageView = view.findViewById(R.id.newPost_iv_attachedImage);

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage();
            }
        });

        // A long press on the preview opens the menu built in onCreateContextMenu.
        registerForContextMenu(imageView);

        Button btnPost = view.findViewById(R.id.newPost_b_btnPost);
        TextView postContents = view.findViewById(R.id.newPost_tv_postContents);

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(currentUser, postContents.getText().toString());
            }
        });

        // In edit mode the text and any stored picture are filled in. Glide loads the picture from
        // its Storage path, and the listener returns false in both cases so that Glide handles
        // failure and display as usual.
        if (postItemModel != null) {
            postContents.setText(postItemModel.getContents());
            if (postItemModel.getImageURL() != null) {
                imageView.setVisibility(View.VISIBLE);
                StorageReference ref = storage.getReference().child(postItemModel.getImageURL());
                GlideApp.with(getContext())
                        .load(ref)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ID 0 is the one onContextItemSelected checks for.
        menu.add(0, 0, 0, "Remove image");
    }

    public void post(FirebaseUser currentUser, String content) {
        // Only an empty string is rejected; text made only of spaces is still posted.
        if (content == null || content.equals("")) {
            Toast.makeText(getContext(), "You cannot make a post with no contents!", Toast.LENGTH_SHORT).show();
            return;
        }

        String imageURL;
        final Map<String, Object> post = new HashMap<>();

        // An edited post that already has a picture keeps its Storage path, so a new upload
        // replaces the old file there. Otherwise a new path is made from "images/" and a random
        // UUID. Without a picked file, that new path is never uploaded to.
        if (postItemModel != null) {
            if (postItemModel.getImageURL() != null) {
                imageURL = postItemModel.getImageURL();
            }
            else {
                imageURL = "images/" + UUID.randomUUID().toString();
            }
        }
        else {
            imageURL = "images/" + UUID.randomUUID().toString();
        }

        StorageReference ref = storageReference.child(imageURL);


        // When an image was picked, the Firestore write waits until the upload succeeds. If the
        // upload fails, nothing is written and the screen stays, with Post enabled again.
        if (filePath != null) {
            // Post is disabled during the upload so a second tap can't start another one. Only the
            // failure listener enables it again; after a success it stays disabled.
            View btnPost = getView().findViewById(R.id.newPost_b_btnPost);
            btnPost.setEnabled(false);
            ref.putFile(filePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                    // set() replaces the whole document, so every field that should remain must be
                    // put into this map.
                    post.put("user", currentUser.getDisplayName());
                    post.put("contents", content);
                    post.put("imageURL", imageURL);

                    // An edit reuses the document ID, keeps the original timestamp and votes, and
                    // marks the post as edited. A new post gets a random ID, the current time and
                    // an empty votes map.
                    if (postItemModel != null) {
                        post.put("edited", true);
                        post.put("timestamp", new Timestamp(postItemModel.getTimestamp()));
                        post.put("votes", postItemModel.getVotes());
                        db.collection("posts").document(postItemModel.getPostUUID()).set(post)
                                .addOnSuccessListener(written -> syncSearchIndex());
                    } else {
                        post.put("timestamp", new Timestamp(new Date()));
                        post.put("votes", new HashMap<>());
                        db.collection("posts").document(UUID.randomUUID().toString()).set(post)
                                .addOnSuccessListener(written -> syncSearchIndex());
                    }
                    // onDetach may have cleared the listener while the upload was running.
                    if (mListener != null) {
                        mListener.onFragmentInteraction(1);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    btnPost.setEnabled(true);
                    Toast.makeText(btnPost.getContext(), "The picture could not be uploaded, so nothing was posted.", Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            post.put("user", currentUser.getDisplayName());
            post.put("contents", content);

            // Without a new picture, an edit writes imageURL only if the post still has one. After
            // Remove image the field is left out, and set() drops it from the document.
            if (postItemModel != null) {
                if (postItemModel.getImageURL() != null) {
                    post.put("imageURL", postItemModel.getImageURL());
                }
                post.put("edited", true);
                post.put("timestamp", new Timestamp(postItemModel.getTimestamp()));
                post.put("votes", postItemModel.getVotes());
                db.collection("posts").document(postItemModel.getPostUUID()).set(post)
                        .addOnSuccessListener(written -> syncSearchIndex());
            } else {
                post.put("timestamp", new Timestamp(new Date()));
                post.put("votes", new HashMap<>());
                db.collection("posts").document(UUID.randomUUID().toString()).set(post)
                        .addOnSuccessListener(written -> syncSearchIndex());
            }
            // The host is notified at once, without a picture, or once the picture is uploaded. The
            // write may still be in progress when the screen changes.
            mListener.onFragmentInteraction(1);
        }
    }

    /** Copies the posts into the search index; each branch of post() calls it once the post is written. */
    private void syncSearchIndex() {
        FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();

        // Called with no data, so the function is not told which post changed.
        Task<HttpsCallableResult> task = mFunctions.getHttpsCallable("addFirestoreDataToAlgolia").call();

        // The result and any error are ignored, so a failed index update is not reported, and the
        // post stays written either way.
        task.addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(@NonNull Task<HttpsCallableResult> task) {
            }
        });
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Removes the picture: clears the preview, the pending upload and the edited post's stored
        // path, so the next post() neither uploads a file nor writes imageURL.
        if (item.getItemId() == 0) {
            imageView.setImageBitmap(null);
            filePath = null;
            if (postItemModel != null) {
                postItemModel.setImageURL(null);
            }
            imageView.setVisibility(View.GONE);
        }
        return super.onContextItemSelected(item);
    }

    public void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The choice comes back through onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves any earlier choice in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // If decoding fails, the preview is not shown, but filePath is already set, so
                // post() still uploads that file.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HideShowIconInterface) getActivity()).showHamburgerIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showBackIcon();
        // The title shows whether the screen is editing a post or creating one.
        if (postItemModel != null) {
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Edit Post");
        }
        else {
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle("New Post");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // post() checks for null in the upload callback because of this.
        mListener = null;
    }

    /**
     * Callback to the host; post() passes 1 once a post has been submitted.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int resultCode);
    }
}
