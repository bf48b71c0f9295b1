/*
 * Binds the comment rows of one forum post, each row holding its own nested list of replies read
 * from Firestore under posts/postUUID/comments/commentUUID/replies. onBindViewHolder fills the
 * text, wires the reply, view-replies and options buttons, then calls updateRecyclerView. That
 * method sets an empty RepliesAdapter at once and swaps in a filled, time-sorted one when the
 * replies query returns. Edit, reply and reload requests go to the OnItemClickListener given at
 * construction; nested reply adapters reach it through goToEditReply and reload. Deleting a
 * comment deletes its fetched replies and the comment document, then asks the listener to reload.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.CommentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/*
 * Manages the comment items in the comment section of a forum post
 */

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentItem>
        implements RepliesAdapter.OnItemClickListener {
    /**
     * Log tag for the messages written by the view-replies toggle and the reply count.
     */
    public static final String TAG = "CommentsAdapter";
    /**
     * Rows are indexed straight into this list by adapter position, and getItemCount reports its
     * size.
     */
    private List<CommentModel> list;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Shared Firestore instance used for both reading replies and deleting comments and replies.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Used only for the owner check that decides whether edit and delete show in the options menu.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();

    /**
     * Id of the parent post document; every Firestore path in this class starts at posts/postUUID.
     */
    String postUUID;

    /**
     * The list is kept by reference, not copied, and the context is used for popups, dialogs,
     * toasts and colors.
     */
    public CommentsAdapter(List<CommentModel> list, OnItemClickListener itemClickListener,
                           Context context, String postUUID) {
        this.list = list;
        this.mOnItemClickListener = itemClickListener;
        this.context = context;
        this.postUUID = postUUID;
    }

    /**
     * Callbacks the host screen implements; reload is called after a delete finishes and whenever
     * a nested replies adapter asks for it.
     */
    public interface OnItemClickListener {
        void onReplyClick(View view, CommentModel commentModel, int position);
        void editComment(CommentModel commentModel);
        void editReply(CommentModel replyModel, String commentUUID);
        void reload();
    }

    /**
     * Called by a nested RepliesAdapter, since this class is its listener; the reply and its
     * parent comment id are passed up unchanged.
     */
    @Override
    public void goToEditReply(CommentModel replyModel, String commentUUID) {
        mOnItemClickListener.editReply(replyModel, commentUUID);
    }

    /**
     * Lets a nested replies adapter trigger the host's reload without holding a reference to the
     * host.
     */
    @Override
    public void reload() {
        mOnItemClickListener.reload();
    }

    @NonNull
    @Override
    public CommentsAdapter.CommentItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the parent supplies layout params while RecyclerView
        // does the attaching itself.
        View commentItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        return new CommentItem(commentItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentsAdapter.CommentItem holder, int position) {
        // A new PrettyTime is built for each bind, using the device's default locale for the
        // relative-time wording.
        PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

        // Name and contents
        holder.username.setText(list.get(position).getUser());
        holder.contents.setText(list.get(position).getContents());
        // The timestamp is converted to a Date with toDate() so PrettyTime can render it as
        // relative text such as minutes or days ago.
        holder.timeAgo.setText(prettyTime.format(list.get(position).getTimestamp().toDate()));
        // Reply button
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and item come from the values captured when this row was bound.
                mOnItemClickListener.onReplyClick(holder.itemView, list.get(position), position);
            }
        });

        // View replies button
        holder.viewReplies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the nested list: a hidden list is shown as it is, while hiding it also
                // reruns updateRecyclerView so the next show uses freshly read replies.
                if (holder.repliesRecyclerView.getVisibility() == View.GONE) {
                    holder.repliesRecyclerView.setVisibility(View.VISIBLE);
                    Log.i(TAG, "View replies button clicked");
                    Log.i(TAG, "replies recycler view visibility = " + holder.repliesRecyclerView.getVisibility());
                } else {
                    holder.repliesRecyclerView.setVisibility(View.GONE);
                    updateRecyclerView(holder, position);
                }
            }
        }); // end of replies

        // Each bind gives the nested RecyclerView a new vertical LinearLayoutManager built on the
        // application context.
        holder.repliesRecyclerView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext()));
        // Replies are re-queried on every bind, so scrolling a row back into view reads them from
        // Firestore again.
        updateRecyclerView(holder, position);


        // View options for comments (three dots)
        holder.commentViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the three-dots view and reuses the post options menu
                // layout.
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.post_options_menu);
                Menu menuItems = popup.getMenu();
                // check if user and comment owner are the same
                if (!(list.get(position).getUser().equals(auth.getCurrentUser().getDisplayName()))) {
                    menuItems.findItem(R.id.edit).setVisible(false);
                    menuItems.findItem(R.id.delete).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.edit:
                                // Editing is left to the host, which gets the whole comment model.
                                mOnItemClickListener.editComment(list.get(position));
                                return true;
                            case R.id.delete:
                                // Deletion waits for a confirmation dialog; nothing is removed
                                // until the positive button is pressed.
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("Delete comment");
                                alert.setMessage("Are you sure you want to delete this comment? This will also delete all of this comment's replies. This action cannot be undone.");
                                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Firestore does not delete the replies subcollection
                                        // along with its parent, so each reply is deleted too.
                                        final CollectionReference replies = db.collection("posts").document(postUUID).collection("comments")
                                                .document(list.get(position).getCommentUUID()).collection("replies");
                                        // Replies are fetched and each is deleted by its document
                                        // id; if the fetch fails, no reply is deleted.
                                        replies.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                if (task.isSuccessful()) {
                                                    for (DocumentSnapshot reply : task.getResult()) {
                                                        replies.document(reply.getId()).delete();
                                                    }
                                                }
                                            }
                                        });
                                        // The comment delete starts right after the replies query
                                        // is sent, without waiting for it, so both run at the same
                                        // time.
                                        db.collection("posts").document(postUUID).collection("comments").document(list.get(position).getCommentUUID())
                                                .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // A failed delete shows the exception message, and
                                                // reload runs in both cases.
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                                mOnItemClickListener.reload();
                                            }
                                        });
                                    }
                                });

                                // Cancel has an empty handler; pressing it only closes the dialog.
                                alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                AlertDialog dialog = alert.create();
                                // Button styling is applied in onShow because AlertDialog buttons
                                // are only available once the dialog has been shown.
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                                                .setTextColor(context.getResources().getColor(R.color.colorAccent));
                                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                                                .setBackgroundColor(Color.TRANSPARENT);
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                                .setTextColor(context.getResources().getColor(R.color.colorAccent));
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                                .setBackgroundColor(Color.TRANSPARENT);
                                    }
                                });
                                dialog.show();
                                return true;
                            case R.id.report:
                                // Reporting only shows a toast; no data is written here.
                                Toast.makeText(context, "Post has been reported", Toast.LENGTH_SHORT).show();
                                return true;
                            default:
                                // Returning false leaves unknown menu items unhandled by this
                                // listener.
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

        // Hidden again for an unedited comment, so a recycled row does not keep the label from
        // an earlier comment.
        if (list.get(position).getEdited()) {
            holder.editedTextView.setVisibility(View.VISIBLE);
        } else {
            holder.editedTextView.setVisibility(View.GONE);
        }
    }

    /*
     * This method sets the data of the replies recycler view (a recycler view in the comment
     * recycler view), and adds a function that updates the recycler view every time a user edits a reply
     */

    public void updateRecyclerView(CommentItem holder, int position) {
        // An empty adapter is set first so a recycled row stops showing the previous comment's
        // replies while the query runs; this adapter instance also serves as the token checked in
        // the callback.
        List<CommentModel> commentList = new ArrayList<>();
        RepliesAdapter mRepliesAdapter = new RepliesAdapter(commentList, this, postUUID,
                list.get(position).getCommentUUID());
        holder.repliesRecyclerView.setAdapter(mRepliesAdapter);
        // get replies of comment
        db.collection("posts").document(postUUID).collection("comments")
                .document(list.get(position).getCommentUUID()).collection("replies")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed read, or one for a comment that this row no longer shows (a newer bind
                // has set its own adapter), leaves the row as it is.
                if (!task.isSuccessful() || holder.repliesRecyclerView.getAdapter() != mRepliesAdapter) {
                    return;
                }
                List<CommentModel> replyList = new ArrayList<>();
                for (DocumentSnapshot document : task.getResult()) {
                    // Each document is mapped to a CommentModel, and its document id is stored
                    // separately as the reply's id.
                    CommentModel reply = document.toObject(CommentModel.class);
                    reply.setCommentUUID(document.getId());
                    replyList.add(reply);
                }
                // sort replies in order of date
                Collections.sort(replyList, Comparator.comparing(CommentModel::getTimestamp));

                // With no replies the button is hidden, so a recycled row does not keep another
                // comment's count.
                if (replyList.size() > 0) {
                    holder.viewReplies.setVisibility(View.VISIBLE);
                    Log.i(TAG, "Total replies is " + replyList.size());

                    // The label's wording depends on the count: 1 gives "1 Reply" and 3 gives "3
                    // Replies".
                    if (replyList.size() == 1) {
                        holder.viewReplies.setText("1 Reply");
                    } else {
                        holder.viewReplies.setText(replyList.size() + " Replies");
                    }
                } else {
                    holder.viewReplies.setVisibility(View.GONE);
                }

                // A new adapter holding the loaded replies replaces the empty placeholder; this
                // local shadows the outer placeholder variable.
                RepliesAdapter mRepliesAdapter = new RepliesAdapter(replyList, CommentsAdapter.this,
                        postUUID, list.get(position).getCommentUUID());
                holder.repliesRecyclerView.setAdapter(mRepliesAdapter);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per comment in the backing list.
        return list.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused across binds.
     */
    public class CommentItem extends RecyclerView.ViewHolder {
        TextView username;
        TextView contents;
        ImageView replyButton;
        /**
         * Nested list of replies, whose adapter is replaced on each call to updateRecyclerView.
         */
        RecyclerView repliesRecyclerView;
        Button viewReplies;
        TextView timeAgo;
        TextView commentViewOptions;
        TextView editedTextView;

        public CommentItem(@NonNull View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.commentItem_tv_username);
            contents = itemView.findViewById(R.id.commentItem_tv_contents);
            replyButton = itemView.findViewById(R.id.commentItem_iv_replyImageView);
            repliesRecyclerView = itemView.findViewById(R.id.commentItem_rv_recyclerView);
            viewReplies = itemView.findViewById(R.id.commentItem_b_viewReplies);
            timeAgo = itemView.findViewById(R.id.commentItem_tv_timeAgo);
            commentViewOptions = itemView.findViewById(R.id.commentItem_tv_textViewOptions);
            editedTextView = itemView.findViewById(R.id.commentItem_tv_editedTextView);
        }
    }
}
