/*
 * Shows one forum post with its image, vote tally, age and comment thread. The signed-in user can
 * vote, comment, reply, edit their own comments and replies, and edit or delete the post. The post
 * arrives as a serialized PostItemModel in the fragment arguments, and onViewCreated wires every
 * control. Each successful comment or reply write ends in updateRecyclerView, which re-reads the
 * comments collection and rebuilds the adapter. The adapter calls back through onReplyClick,
 * editComment, editReply and reload, which set the shared commentId, replyId, commentUser and
 * editing flags that the two send buttons read later, so one of those callbacks must run before a
 * reply is sent.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.CommentsAdapter;
import com.nortaren.thephysicsmachine.custom.GlideApp;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.CommentModel;
import com.nortaren.thephysicsmachine.model.PostItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class PostFragment extends Fragment implements CommentsAdapter.OnItemClickListener {
    private OnFragmentInteractionListener mListener;

    public static final String TAG = "PostFragment";

    FirebaseFirestore db = FirebaseFirestore.getInstance();

    FirebaseAuth auth = FirebaseAuth.getInstance();

    FirebaseStorage storage = FirebaseStorage.getInstance();

    TextView username, postContents;

    ImageView postImage, send, viewImage, upVote, downVote, commentImage, replySend;

    ProgressBar progressBar, sendProgressBar, commentsProgressBar, replySendProgressBar;

    TextView voteNum, commentsNum, timeAgo, postViewOptions, editedTextView;

    EditText comment, reply;

    /**
     * The current user's vote as -1, 0 or 1. It stays null until computeNumVotes finds a stored
     * vote for this user or an arrow is tapped, and both arrow handlers treat null as 0.
     */
    Long voteVal;

    private static final String POST_ITEM_MODEL = "postItemModel";

    private PostItemModel postItemModel;

    RecyclerView commentsRecyclerView;

    /**
     * When editingComment is true, the comment send button merges into the document named by
     * commentId instead of adding a new one. editingReply does the same for the reply named by
     * replyId. Both flags are cleared by a successful edit or when their box loses focus.
     */
    boolean isReply, editingComment, editingReply;

    CardView replyCardView;

    /**
     * Set only by the adapter callbacks. commentId serves as both the comment being edited and the
     * parent of a new or edited reply, so the latest callback decides which comment the next write
     * goes to.
     */
    String replyId, commentId, commentUser;

    Client client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
    /**
     * The delete flow removes the post's object from this index, using the post UUID as the object
     * id.
     */
    Index index = client.getIndex("posts");

    public PostFragment() {
        // Required empty public constructor
    }

    /** Factory method for creating new instances of this fragment using the provided parameters.
     *
     * @param postItemModel The model of the post item to display.
     * @return A new instance of fragment PostFragment.
     * */
    public static PostFragment newInstance(PostItemModel postItemModel) {
        // The model is stored as a Serializable argument so it comes back after the fragment is
        // re-created; onCreate reads it into postItemModel.
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putSerializable(POST_ITEM_MODEL, postItemModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated uses postItemModel without a check, so this fragment has to be created
        // through newInstance with a non-null model.
        if (getArguments() != null) {
            postItemModel = (PostItemModel) getArguments().getSerializable(POST_ITEM_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        username = view.findViewById(R.id.post_tv_userName);
        postContents = view.findViewById(R.id.post_tv_postContents);
        postImage = view.findViewById(R.id.post_iv_image);
        progressBar = view.findViewById(R.id.post_pb_progressBar);
        upVote = view.findViewById(R.id.post_iv_upVote);
        downVote = view.findViewById(R.id.post_iv_downVote);
        voteNum = view.findViewById(R.id.post_tv_voteNumber);
        comment = view.findViewById(R.id.post_et_commentEditText);
        send = view.findViewById(R.id.post_iv_sendButton);
        sendProgressBar = view.findViewById(R.id.post_pb_sendProgressBar);
        commentsRecyclerView = view.findViewById(R.id.post_rv_commentsRecyclerView);
        commentsNum = view.findViewById(R.id.post_tv_commentsNumber);
        commentImage = view.findViewById(R.id.post_iv_replies);
        commentsProgressBar = view.findViewById(R.id.post_pb_commentsProgressBar);
        viewImage = view.findViewById(R.id.post_iv_viewImageButton);
        timeAgo = view.findViewById(R.id.post_tv_timeAgo);
        replyCardView = view.findViewById(R.id.post_cv_replyCardView);
        reply = view.findViewById(R.id.post_et_commentEditTextR);
        replySend = view.findViewById(R.id.post_iv_sendButtonR);
        replySendProgressBar = view.findViewById(R.id.post_pb_sendProgressBarR);
        postViewOptions = view.findViewById(R.id.post_tv_textViewOptions);
        editedTextView = view.findViewById(R.id.post_tv_edited);

        // The reply spinner starts hidden; both send spinners appear only while a write is
        // running.
        replySendProgressBar.setVisibility(View.GONE);

        // getEdited returns a boxed Boolean, so the null check comes before unboxing, and null
        // counts as not edited.
        if (postItemModel.getEdited() != null && postItemModel.getEdited()) {
            editedTextView.setVisibility(View.VISIBLE);
        }
        else {
            editedTextView.setVisibility(View.GONE);
        }

        sendProgressBar.setVisibility(View.GONE);

        username.setText(postItemModel.getUser());
        postContents.setText(postItemModel.getContents());
        // computeNumVotes also finds the current user's stored vote and passes it to updateVote,
        // which sets voteVal and tints the arrows. This line therefore has to run after upVote and
        // downVote are looked up.
        voteNum.setText(String.valueOf(computeNumVotes()));
        PrettyTime pt = new PrettyTime(Locale.getDefault());
        // PrettyTime formats the timestamp relative to now in the device locale, giving text such
        // as "5 minutes ago".
        timeAgo.setText(pt.format(postItemModel.getTimestamp()));
        // Only a post with an image path loads anything: the path is resolved as a child of the
        // Storage root and loaded through the app's GlideApp module. The image toggle button
        // becomes visible only in this branch.
        if (postItemModel.getImageURL() != null) {
            StorageReference storageReference = storage.getReference().child(postItemModel.getImageURL());
            GlideApp.with(getContext()).load(storageReference).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Both callbacks hide the spinner, whether the load fails or succeeds.
                    // Returning false lets Glide go on with its normal handling, placing the
                    // drawable or the error result.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(postImage);
            viewImage.setVisibility(View.VISIBLE);
            viewImage.setImageResource(R.drawable.ic_camera);
        }

        // Each tap flips the image between visible and gone and swaps the button between the
        // camera and camera-off icons.
        viewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postImage.getVisibility() == View.GONE) {
                    postImage.setVisibility(View.VISIBLE);
                    viewImage.setImageResource(R.drawable.ic_camera_off);
                }
                else {
                    postImage.setVisibility(View.GONE);
                    viewImage.setImageResource(R.drawable.ic_camera);
                }
            }
        });

        // The up arrow toggles: from 0 or -1 it sets 1, and from 1 it goes back to 0. For example,
        // with voteVal at -1 one tap calls updateVote(1) and a second tap calls updateVote(0). The
        // label is then re-summed from the local votes map that updateVote just changed, e.g. {me:
        // 1, other: -1} shows 0.
        upVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voteVal == null) {
                    voteVal = 0L;
                }
                if (voteVal != 1) {
                    updateVote(1);
                }
                else {
                    updateVote(0);
                }
                voteNum.setText(String.valueOf(computeNumVotes()));
            }
        });

        // The down arrow mirrors the up arrow: from 0 or 1 it sets -1, and from -1 it goes back to
        // 0, then the tally is recomputed the same way.
        downVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voteVal == null) {
                    voteVal = 0L;
                }
                if (voteVal != -1) {
                    updateVote(-1);
                }
                else {
                    updateVote(0);
                }
                voteNum.setText(String.valueOf(computeNumVotes()));
            }
        });

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is hidden whenever the box is empty, so a tap can only send a
                // non-empty comment.
                if (comment.getText().toString().length() > 0) {
                    send.setVisibility(View.VISIBLE);
                }
                else {
                    send.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        postViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Report is always offered. Edit and delete stay visible only when the post's user
                // string equals the current user's display name. Report itself only shows a toast
                // here.
                PopupMenu popup = new PopupMenu(getContext(), view);
                popup.inflate(R.menu.post_options_menu);
                Menu menu = popup.getMenu();
                if (!postItemModel.getUser().equals(auth.getCurrentUser().getDisplayName())) {
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.delete).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.report) {
                            Toast.makeText(getContext(), "Post has been reported", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else if (itemId == R.id.edit) {
                            mListener.goToEditPost(postItemModel);
                            return true;
                        }
                        else if (itemId == R.id.delete) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle("Delete post");
                            dialog.setMessage("Are you sure you want to delete this post? This will also delete " +
                                    "all of this post's comments and votes. This action cannot be undone.");
                            dialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirmed delete runs as a chain: the post document is
                                    // deleted, then a second update removes its votes field, and
                                    // once that completes the post is removed from the search
                                    // index.
                                    db
                                            .collection("posts")
                                            .document(postItemModel.getPostUUID())
                                            .delete()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    Map<String, Object> hmap = new HashMap<>();
                                                    // FieldValue.delete() inside an update removes the
                                                    // votes field from the document rather than setting
                                                    // it to null.
                                                    hmap.put("votes", FieldValue.delete());
                                                    db.collection("posts").document(postItemModel.getPostUUID()).update(hmap)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // delete from the algolia index
                                                            index.deleteObjectAsync(postItemModel.getPostUUID(), new CompletionHandler() {
                                                                @Override
                                                                public void requestCompleted(@Nullable JSONObject jsonObject, @Nullable AlgoliaException e) {
                                                                    if (e == null) {
                                                                        Log.i(TAG, "Successfully deleted from algolia");
                                                                    } else {
                                                                        Log.w(TAG, "Could not delete from algolia", e);
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    });
                                                    // This runs as soon as the update is started, not
                                                    // when it finishes, so navigation back to the
                                                    // classroom happens while the update and index
                                                    // removal are still running. The null check covers
                                                    // the fragment having been detached while the delete
                                                    // was in flight.
                                                    if (mListener != null) {
                                                        mListener.toClassroom();
                                                    }
                                                }
                                            });
                                }
                            });
                            // The Cancel handler is empty because AlertDialog already dismisses
                            // itself when any of its buttons is pressed.
                            dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog dialogBox = dialog.create();
                            // The colours are applied in onShow because AlertDialog.getButton
                            // returns the buttons only once the dialog has been shown.
                            dialogBox.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    dialogBox.getButton(AlertDialog.BUTTON_NEUTRAL)
                                            .setTextColor(getResources().getColor(R.color.colorAccent));
                                    dialogBox.getButton(AlertDialog.BUTTON_NEUTRAL).setBackgroundColor(Color.TRANSPARENT);
                                    dialogBox.getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setTextColor(getResources().getColor(R.color.colorAccent));
                                    dialogBox.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.TRANSPARENT);
                                }
                            });
                            dialogBox.show();
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The reply send button follows the same rule as the comment one and is hidden
                // whenever the reply box is empty.
                if (reply.getText().toString().length() > 0) {
                    replySend.setVisibility(View.VISIBLE);
                }
                else {
                    replySend.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new top-level comment is addressed to the post's author, while a reply is
                // addressed to commentUser. The send button is made invisible, not gone, so the
                // spinner takes its place without shifting the layout.
                String stringComment = comment.getText().toString();
                CommentModel commentModel = new CommentModel();
                commentModel.setContents(stringComment);
                commentModel.setUser(auth.getCurrentUser().getDisplayName());
                commentModel.setTimestamp(new Timestamp(new Date()));
                commentModel.setToUser(postItemModel.getUser());
                send.setVisibility(View.INVISIBLE);
                sendProgressBar.setVisibility(View.VISIBLE);
                // In edit mode only contents and edited are merged into the existing document, so
                // its user, timestamp and toUser keep their first values and the freshly built
                // commentModel is not written.
                if (!editingComment) {
                    db.collection("posts").document(postItemModel.getPostUUID())
                            .collection("comments").add(commentModel)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    if (!task.isSuccessful()) {
                                        // The comment stays in the box, so it can be sent again.
                                        send.setVisibility(View.VISIBLE);
                                        sendProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                    // On success the box is cleared and the whole list is re-read,
                                    // so the new comment appears in sorted position and the
                                    // comment count is refreshed in the same pass.
                                    send.setVisibility(View.GONE);
                                    sendProgressBar.setVisibility(View.GONE);
                                    comment.setText("");
                                    updateRecyclerView();
                                }
                            });
                }
                else {
                    // update comment
                    Map<String, Object> hmap = new HashMap<>();
                    hmap.put("contents", stringComment);
                    hmap.put("edited", true);
                    db.collection("posts").document(postItemModel.getPostUUID())
                            .collection("comments").document(commentId).set(hmap, SetOptions.merge())
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (!task.isSuccessful()) {
                                        send.setVisibility(View.VISIBLE);
                                        sendProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                    // Edit mode is cleared only after the write succeeds, so after
                                    // a failed edit the same text can be sent again as an edit.
                                    editingComment = false;
                                    send.setVisibility(View.GONE);
                                    sendProgressBar.setVisibility(View.GONE);
                                    comment.setText("");
                                    updateRecyclerView();
                                }
                            });
                }
            }
        });

        replySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editReply does not set commentUser, but the edit branch writes only contents and
                // edited, so replyModel and its toUser matter only for new replies.
                String stringReply = reply.getText().toString();
                CommentModel replyModel = new CommentModel();
                replyModel.setContents(stringReply);
                replyModel.setUser(auth.getCurrentUser().getDisplayName());
                replyModel.setTimestamp(new Timestamp(new Date()));
                replyModel.setToUser(commentUser);
                replySend.setVisibility(View.INVISIBLE);
                replySendProgressBar.setVisibility(View.VISIBLE);
                if (!editingReply) {
                    // New replies are stored under posts/{post}/comments/{commentId}/replies, so
                    // commentId must already hold the parent chosen in onReplyClick.
                    db.collection("posts").document(postItemModel.getPostUUID())
                            .collection("comments").document(commentId).collection("replies")
                            .add(replyModel)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    if (!task.isSuccessful()) {
                                        // The reply stays in the box, so it can be sent again.
                                        replySend.setVisibility(View.VISIBLE);
                                        replySendProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                    replySend.setVisibility(View.GONE);
                                    replySendProgressBar.setVisibility(View.GONE);
                                    reply.setText("");
                                    updateRecyclerView();
                                    hideSoftKeyboard(getActivity());
                                }
                            });
                }
                else {
                    // updating existing reply
                    Map<String, Object> hmap = new HashMap<>();
                    hmap.put("contents", stringReply);
                    hmap.put("edited", true);
                    db.collection("posts").document(postItemModel.getPostUUID())
                            .collection("comments").document(commentId).collection("replies").document(replyId)
                            .set(hmap, SetOptions.merge())
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (!task.isSuccessful()) {
                                        replySend.setVisibility(View.VISIBLE);
                                        replySendProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                    // A successful reply edit closes the keyboard, resets both
                                    // edit flags, clears the box and hides the reply card. A new
                                    // reply leaves the card open until the box loses focus.
                                    hideSoftKeyboard(getActivity());
                                    editingComment = false;
                                    editingReply = false;
                                    replySend.setVisibility(View.GONE);
                                    replySendProgressBar.setVisibility(View.GONE);
                                    reply.setText("");
                                    replyCardView.setVisibility(View.GONE);
                                    updateRecyclerView();
                                }

                            });
                }
            }
        });

        // Moving focus away from the reply box throws away its draft and reply edit mode and hides
        // the card, so tapping elsewhere cancels a reply in progress.
        reply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    replyCardView.setVisibility(View.GONE);
                    editingReply = false;
                    reply.setText("");
                    reply.setHint("Post a public comment...");
                }
            }
        });

        // Moving focus away from the comment box likewise clears its text and comment edit mode,
        // so the text put in by editComment lasts only while this box keeps focus.
        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    editingComment = false;
                    comment.setText("");
                    comment.setHint("Post a public comment...");
                }
            }
        });

        // Initial load of the comment list; later refreshes come from sends and from the adapter's
        // reload callback.
        updateRecyclerView();
    }

    /**
     * Hides the keyboard for whatever view has focus in the given activity. A null activity, as
     * after the fragment is detached, returns without doing anything.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public void updateRecyclerView() {
        // A write that finishes after the screen was left has no list to refresh.
        if (getActivity() == null) {
            return;
        }
        // A new layout manager with vertical scrolling turned off is installed on every refresh,
        // so the list itself never scrolls.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        commentsRecyclerView.setLayoutManager(linearLayoutManager);
        // Reads the whole comments subcollection once with get rather than a listener, so comments
        // from other users show up only on the next refresh.
        db.collection("posts").document(postItemModel.getPostUUID())
                .collection("comments").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed read leaves the list as it is.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        List<CommentModel> comments = new ArrayList<>();
                        // Every comment document must map to CommentModel with a non-null
                        // timestamp, or the sort below fails.
                        for (DocumentSnapshot document : task.getResult()) {
                            CommentModel comment = document.toObject(CommentModel.class);
                            // The document id is kept as commentUUID because the edit and reply
                            // callbacks use it to address this comment's document and its replies.
                            comment.setCommentUUID(document.getId());
                            comments.add(comment);
                            Log.i(TAG, "Received comment: " + comment.getContents());
                        }
                        // Sorted newest first: a comment timestamped 10:05 comes before one from
                        // 09:30.
                        Collections.sort(comments, Comparator.comparing(CommentModel::getTimestamp).reversed());
                        // A fresh adapter is built on each refresh. This fragment is passed in as
                        // its click listener, which is how onReplyClick, editComment, editReply
                        // and reload get called.
                        CommentsAdapter commentsAdapter = new CommentsAdapter(comments, PostFragment.this, getContext(), postItemModel.getPostUUID());
                        commentsRecyclerView.setAdapter(commentsAdapter);
                        // The count covers top-level comments only, since replies are not read
                        // here.
                        commentsNum.setText(String.valueOf(comments.size()));
                        commentsProgressBar.setVisibility(View.GONE);
                    }
                });
        // This listener is set again on every refresh. It moves focus to the comment box and
        // forces the keyboard open.
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        ContextWrapper.INPUT_METHOD_SERVICE);
                imm.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * Both casts run unchecked, so the host has to implement HideShowIconInterface and be a
     * HomeActivity. This method shows the back icon and title, and onDestroyView switches back to
     * the hamburger icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface)getActivity()).showBackIcon();
        ((HomeActivity)getActivity()).getSupportActionBar().setTitle("View Post");
    }

    /**
     * Adds up every value in the votes map, so {a: 1, b: 1, c: -1} gives 1. For the current user's
     * entry it also calls updateVote with the stored value, which sets voteVal, tints the arrows
     * and writes that same vote back to the post. It needs a non-null votes map and a signed-in
     * user.
     */
    public long computeNumVotes() {
        long numVotes = 0;
        for (Map.Entry<String, Long> entry : postItemModel.getVotes().entrySet()) {
            numVotes+=entry.getValue();
            if (entry.getKey().equals(auth.getCurrentUser().getUid())) {
                updateVote(entry.getValue());
            }
        }
        return numVotes;
    }

    /**
     * Tints the chosen arrow with the accent colour and the other with the plain arrow colour; a
     * value of 0 plainly tints both. A value outside -1 to 1 changes no tint but is still stored
     * and written.
     */
    public void updateVote(long value) {
        voteVal = value;
        if (value == -1) {
            downVote.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            upVote.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorArrows),
                    PorterDuff.Mode.SRC_IN);
        }
        else if (value == 0) {
            upVote.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorArrows),
                    PorterDuff.Mode.SRC_IN);
            downVote.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorArrows),
                    PorterDuff.Mode.SRC_IN);
        }
        else if (value == 1) {
            upVote.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            downVote.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorArrows),
                    PorterDuff.Mode.SRC_IN);
        }

        // The nested map {votes: {uid: value}} written with merge changes only this user's key, so
        // other users' votes in the same field are kept. No completion listener is attached, so a
        // failed write goes unnoticed here.
        Map<String, Object> hmap = new HashMap<>();
        Map<String, Long> votesmap = new HashMap<>();
        votesmap.put(auth.getCurrentUser().getUid(), value);
        hmap.put("votes", votesmap);
        // Either branch leaves the local votes map holding value under the current user's uid,
        // which lets computeNumVotes re-sum without reading the post again.
        if (postItemModel.getVotes().containsKey(auth.getCurrentUser())) {
            postItemModel.getVotes().replace(auth.getCurrentUser().getUid(), value);
        }
        else {
            postItemModel.getVotes().put(auth.getCurrentUser().getUid(), value);
        }
        db.collection("posts").document(postItemModel.getPostUUID()).set(hmap, SetOptions.merge());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails
        // immediately. The edit path calls it without checks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the listener lets the delete flow's null check skip navigation if the fragment has
     * been detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HideShowIconInterface)getActivity()).showHamburgerIcon();
    }

    /**
     * Records the parent comment and its author for the next reply, then opens the reply card with
     * a hint naming that author and forces the keyboard up.
     */
    @Override
    public void onReplyClick(View v, CommentModel commentModel, int pos) {
        // replying to commentModel
        commentId = commentModel.getCommentUUID();
        commentUser = commentModel.getUser();
        replyCardView.setVisibility(View.VISIBLE);
        reply.requestFocus();
        reply.setHint("Reply to " + commentModel.getUser() + "...");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Switches the comment send button to update mode for this comment and pre-fills its text. The
     * mode stays on until a successful edit or until the comment box loses focus.
     */
    @Override
    public void editComment(CommentModel commentModel) {
        editingComment = true;
        commentId = commentModel.getCommentUUID();
        comment.requestFocus();
        comment.setHint("Edit comment...");
        comment.setText(commentModel.getContents());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Lets the adapter ask for a full re-read of the comments, for example after it changes data
     * itself.
     */
    @Override
    public void reload() {
        updateRecyclerView();
    }

    /**
     * Sets replyId to the reply and commentId to its parent, the two ids the edit branch of the
     * reply send button needs. If the comment box had focus, moving focus to the reply box makes
     * the comment box's listener drop its draft and comment edit mode.
     */
    @Override
    public void editReply(CommentModel commentModel, String parentCommentUUID) {
        editingReply = true;
        replyId = commentModel.getCommentUUID();
        commentId = parentCommentUUID;
        reply.requestFocus();
        reply.setHint("Edit reply...");
        reply.setText(commentModel.getContents());
        replyCardView.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Implemented by the host activity: goToEditPost receives the same model shown here, and
     * toClassroom is called after a confirmed delete.
     */
    public interface OnFragmentInteractionListener {
        void goToEditPost(PostItemModel post);
        void toClassroom();
    }
}
