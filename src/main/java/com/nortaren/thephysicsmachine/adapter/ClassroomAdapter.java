/*
 * Backs the classroom feed: each row shows a post's author, contents, relative age, comment count
 * and vote total, with arrows to vote and an options menu. Vote state lives in three places that
 * move together: each post's votes map in the list, the holder's voteVal and arrow colours, and
 * the post document in Firestore, all written by updateVote. computeNumVotes sums a post's map and
 * routes the current user's entry through updateVote, so every bind restores the arrows and also
 * rewrites that vote. Editing, reloading and opening a post are handed to the owning screen
 * through OnItemClickListener, while the comment count arrives later from an asynchronous query.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.PostItemModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;

public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomAdapter.PostItem> {

    public static final String TAG = "ClassroomAdapter";
    FirebaseStorage storage = FirebaseStorage.getInstance();
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Total from the latest computeNumVotes call. It is one field shared by all rows and is read
     * only as that method's return value.
     */
    long numVotes;
    Context context;

    private List<PostItemModel> list;
    private OnItemClickListener mOnItemClickListener;


    /**
     * Callbacks to the owning screen: onItemClick for a row tap with its bind-time position,
     * reload after a delete attempt, and goToEditPost from the edit menu entry.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, PostItemModel obj, int pos);
        void reload();
        void goToEditPost(PostItemModel postItemModel);
    }

    public class PostItem extends RecyclerView.ViewHolder {
        TextView userName, contents, repliesNumber, votesVal, timeAgo, postViewOptions;
        ImageView upVote, downVote, image;
        ProgressBar progressBar;
        /**
         * The current user's vote on the bound post, as last set by updateVote. The arrow clicks
         * compare it against 1 and -1 to decide whether to set or clear the vote.
         */
        long voteVal = 0;
        public PostItem(View view) {
            super(view);

            userName = view.findViewById(R.id.classroomPost_tv_userName);
            contents = view.findViewById(R.id.clasroomPost_tv_postContents);
            image = view.findViewById(R.id.classroomPost_iv_image);
            progressBar = view.findViewById(R.id.classroomPost_pb_progressBar);
            upVote = view.findViewById(R.id.classroomPost_iv_upVote);
            downVote = view.findViewById(R.id.classroomPost_iv_downVote);
            votesVal = view.findViewById(R.id.classroomPost_tv_voteNumber);
            repliesNumber = view.findViewById(R.id.classroomPost_tv_repliesNumber);
            timeAgo = view.findViewById(R.id.classroomPost_tv_timeAgo);
            postViewOptions = view.findViewById(R.id.classroomPost_tv_textViewOptions);
        }
    }

    public ClassroomAdapter(List<PostItemModel> list, OnItemClickListener mOnItemClickListener, Context context) {
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public PostItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classroom_post_item, parent, false);
        return new PostItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PostItem holder, final int position) {

        holder.userName.setText(list.get(position).getUser());
        holder.contents.setText(list.get(position).getContents());

        // PrettyTime turns the timestamp into a relative phrase in the device language, such as 3
        // hours ago.
        PrettyTime prettyTime= new PrettyTime(Locale.getDefault());
        holder.timeAgo.setText(prettyTime.format(list.get(position).getTimestamp()));
        computeNumComments(holder, position);

        holder.postViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.post_options_menu, popup.getMenu());

                Menu menu = popup.getMenu();
                // Edit and delete stay visible only when the post's user name equals the signed-in
                // user's display name; everyone else sees only the other entries of the menu.
                if (!list.get(position).getUser().equals(auth.getCurrentUser().getDisplayName())) {
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.delete).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                mOnItemClickListener.goToEditPost(list.get(position));
                                return true;

                            case R.id.delete:

                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("Delete post");
                                alert.setMessage("Are you sure you want to delete this post? This will also delete all of this post's comments and votes. This action cannot be undone.");

                                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Deletes the post document by its UUID. On success or
                                        // failure the owner is asked to reload, and on failure a
                                        // toast carrying the error message is shown first.
                                        db.collection("posts").document(list.get(position).getPostUUID()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                                mOnItemClickListener.reload();
                                            }
                                        });


                                    }
                                }); // End of alert.setPositiveButton

                                alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }); // End of alert.setNeutralButton

                                // Buttons are styled in the show listener because they are
                                // reachable only once the dialog is shown.
                                final AlertDialog dialog = alert.create();
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface arg0) {
                                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorAccent));
                                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setBackgroundColor(Color.TRANSPARENT);

                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.TRANSPARENT);
                                    }
                                });

                                dialog.show();
                                return true;

                            case R.id.report:
                                Toast.makeText(context, "Post has been reported", Toast.LENGTH_SHORT).show();
                                return true;

                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

        // A recycled row starts with no vote and plain arrows. Counting the votes then sets
        // holder.voteVal and the arrow colours from the current user's stored vote, if any, and
        // that call writes the vote back to Firestore on every bind.
        holder.voteVal = 0;
        holder.upVote.setColorFilter(ContextCompat.getColor(context, R.color.colorArrows), PorterDuff.Mode.SRC_IN);
        holder.downVote.setColorFilter(ContextCompat.getColor(context, R.color.colorArrows), PorterDuff.Mode.SRC_IN);
        // numberFormat shortens large totals, for example 1500 to 1.5k.
        holder.votesVal.setText(numberFormat(computeNumVotes(holder, position)));
        holder.upVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Up toggles: from 0 or -1 it becomes 1, and from 1 it goes back to 0.
                    // updateVote also stores the vote in the post's map, so the recount includes
                    // it: votes of me 0 and another user 1 sum to 1 before the tap and 2 after.
                    if (holder.voteVal != 1) {
                        updateVote(1,holder, position);
                    } else {
                        updateVote(0,holder, position);
                    }

                    // The recount calls updateVote again for the current user, writing the same
                    // vote a second time. Its total is shown with String.valueOf, so it is not
                    // shortened to k or m.
                    holder.votesVal.setText(String.valueOf(computeNumVotes(holder, position)));
            }
        });

        holder.downVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set downvote status and update store vote
                if (holder.voteVal != -1) {
                    // Down mirrors up: from 0 or 1 it becomes -1, and from -1 it goes back to 0.
                    updateVote(-1,holder, position);
                } else {
                    updateVote(0,holder, position);
                }
                holder.votesVal.setText(String.valueOf(computeNumVotes(holder, position)));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the holder's view, the item at the bind-time position and that
                // position.
                mOnItemClickListener.onItemClick(holder.itemView, list.get(position), position);
            }
        });


    }

    /**
     * Sums every value in the post's votes map, so a map of 1, -1 and 1 totals 1, and an empty map
     * totals 0. Matching the current user's uid calls updateVote, which sets the holder's voteVal
     * and arrows and writes the vote to Firestore.
     */
    public long computeNumVotes(PostItem holder, int position) {
        long count = 0;

        for (Map.Entry<String,Long> entry : list.get(position).getVotes().entrySet()) {
            count = count + entry.getValue();
            if (entry.getKey().equals(auth.getCurrentUser().getUid())) {
                updateVote(entry.getValue(), holder, position);
            }
        }

        numVotes = count;
        return numVotes;
    }

    /**
     * Writes the comment count of the post into the row, unless the query failed or the row has
     * since been bound to another post.
     */
    public void computeNumComments(final PostItem holder, final int position) {
        // The query fetches the whole comments subcollection, and the row uses its document count.
        db.collection("posts").document(list.get(position).getPostUUID()).collection("comments").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && holder.getBindingAdapterPosition() == position) {
                            holder.repliesNumber.setText(task.getResult().size() + "");
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Applies a vote value to one row and one post: the holder's voteVal, the arrow tints, the
     * post's in-memory votes map and the Firestore document. Requires a signed-in user, whose uid
     * keys the vote.
     */
    public void updateVote(long vote, PostItem holder, int position) {
        holder.voteVal = vote;

        //set colors
        if (holder.voteVal == -1) {
            holder.downVote.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            holder.upVote.setColorFilter(ContextCompat.getColor(context, R.color.colorArrows), PorterDuff.Mode.SRC_IN);
        } else if (holder.voteVal == 0) {
            holder.upVote.setColorFilter(ContextCompat.getColor(context, R.color.colorArrows), PorterDuff.Mode.SRC_IN);
            holder.downVote.setColorFilter(ContextCompat.getColor(context, R.color.colorArrows), PorterDuff.Mode.SRC_IN);
        } else if (holder.voteVal == 1) {
            holder.upVote.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            holder.downVote.setColorFilter(ContextCompat.getColor(context, R.color.colorArrows), PorterDuff.Mode.SRC_IN);
        }

        //update database
        Map<String, Object> data = new HashMap<>();

        Map<String, Long> voteData = new HashMap<>();
        voteData.put(auth.getCurrentUser().getUid(), holder.voteVal);
        // The write carries only this user's entry in a nested votes map. With SetOptions.merge,
        // Firestore merges it into the stored map, so other users' votes and the post's other
        // fields are kept.
        data.put("votes", voteData);

        // Keeps the local map in step with the write, so computeNumVotes counts the new vote
        // without a fetch.
        if (list.get(position).getVotes().containsKey(auth.getCurrentUser().getUid())) {
            list.get(position).getVotes().replace(auth.getCurrentUser().getUid(), vote);
        } else {
            list.get(position).getVotes().put(auth.getCurrentUser().getUid(), vote);
        }

        db.collection("posts").document(list.get(position).getPostUUID()).set(data, SetOptions.merge());
    }



    /**
     * Values under 1000, including every negative total, are returned as plain digits; above that,
     * 1500 gives 1.5k and 2500000 gives 2.5m. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private static String numberFormat(long value) {
        if (value < 1000) return Long.toString(value); //deal with easy case

        // thousands below 100k, millions from there on
        float rounded = value;
        if (Math.round(rounded) / 1000.0 < 100.0) {
            return String.format("%.1fk", Math.round(rounded) / 1000.0);
        }
        return String.format("%.1fm", Math.round(rounded) / 1000000.0);
    }

}
