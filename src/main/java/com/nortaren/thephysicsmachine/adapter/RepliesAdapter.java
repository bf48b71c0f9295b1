/*
 * Binds a comment's replies into reply_item rows and gives each row a three-dot popup for edit,
 * delete and report. Edit and delete stay visible only when the reply's user equals the signed-in
 * user's display name. Edit is passed to the listener along with this adapter's commentUUID.
 * Delete first asks for confirmation, then removes
 * posts/{postUUID}/comments/{commentUUID}/replies/{id} from Firestore and calls the listener's
 * reload. Report shows only a toast.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.CommentModel;

import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/*
 * Manages the replies of one comment, shown in a recycler view inside that comment's item
 */

public class RepliesAdapter extends RecyclerView.Adapter<RepliesAdapter.ReplyItem> {
    /**
     * Read by position in every bind and menu action; the adapter keeps the reference it was
     * given.
     */
    private List<CommentModel> list;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Used for the delete write and the ownership check on the menu.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    /**
     * The replies live in posts/postUUID/comments/commentUUID/replies.
     */
    String postUUID;
    String commentUUID;

    public RepliesAdapter(List<CommentModel> list, OnItemClickListener itemClickListener,
                          String postUUID, String commentUUID) {
        this.list = list;
        this.mOnItemClickListener = itemClickListener;
        this.postUUID = postUUID;
        this.commentUUID = commentUUID;
    }

    /**
     * Callbacks to the comments adapter; reload is expected to refetch comments after a delete.
     */
    public interface OnItemClickListener {
        void goToEditReply(CommentModel replyModel, String commentUUID);
        void reload();
    }

    @NonNull
    @Override
    public RepliesAdapter.ReplyItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View replyItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reply_item, parent, false);
        return new ReplyItem(replyItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RepliesAdapter.ReplyItem holder, int position) {
        // A new PrettyTime is made on each bind and formats the timestamp relative to now in the
        // device locale.
        PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
        Context context = holder.itemView.getContext();

        holder.username.setText(list.get(position).getUser());
        // An "@" is put in front of toUser for display, so "ann" shows as "@ann".
        holder.toUser.setText("@" + list.get(position).getToUser());
        holder.contents.setText(list.get(position).getContents());
        // Calls toDate on the timestamp, so a reply without one throws here.
        holder.timeAgo.setText(prettyTime.format(list.get(position).getTimestamp().toDate()));
        // Both branches set visibility, which resets recycled rows that last showed an edited
        // reply.
        holder.editedTextView.setVisibility(list.get(position).getEdited() ? View.VISIBLE : View.GONE);

        // View options for replies (three dots), as for comments
        holder.replyViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads list.get(position) with the position captured at bind time.
                PopupMenu popup = new PopupMenu(context, view);
                // The post options menu is reused, which is where the edit, delete and report
                // items come from.
                popup.inflate(R.menu.post_options_menu);
                Menu menuItems = popup.getMenu();
                // check if user and reply owner are the same
                if (!(list.get(position).getUser().equals(auth.getCurrentUser().getDisplayName()))) {
                    menuItems.findItem(R.id.edit).setVisible(false);
                    menuItems.findItem(R.id.delete).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.edit:
                                // commentUUID tells the editor which comment's replies collection
                                // holds this reply.
                                mOnItemClickListener.goToEditReply(list.get(position), commentUUID);
                                return true;
                            case R.id.delete:
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("Delete reply");
                                alert.setMessage("Are you sure you want to delete this reply? This action cannot be undone.");
                                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The parent ids come from the adapter's fields; the
                                        // reply's own document id comes from its model's
                                        // getCommentUUID.
                                        db.collection("posts").document(postUUID).collection("comments").document(commentUUID)
                                                .collection("replies").document(list.get(position).getCommentUUID())
                                                .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // reload runs when the delete completes, whether or
                                                // not it succeeded; the local list is not changed
                                                // here.
                                                mOnItemClickListener.reload();
                                            }
                                        });
                                    }
                                });

                                // Cancel needs no action, since an AlertDialog button dismisses
                                // the dialog by itself.
                                alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                AlertDialog dialog = alert.create();
                                // getButton returns buttons only after the dialog is shown, so the
                                // colours are set in onShow rather than right after create.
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
                            // A report is not stored or sent anywhere; only the toast appears.
                            case R.id.report:
                                Toast.makeText(context, "Reply has been reported", Toast.LENGTH_SHORT).show();
                                return true;
                            default:
                                // Returning false leaves unknown menu items unhandled.
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row, so later binds reuse them without
     * findViewById.
     */
    public class ReplyItem extends RecyclerView.ViewHolder {
        TextView username;
        TextView toUser;
        TextView contents;
        TextView timeAgo;
        TextView replyViewOptions;
        TextView editedTextView;

        public ReplyItem(@NonNull View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.replyItem_tv_username);
            toUser = itemView.findViewById(R.id.replyItem_tv_toUser);
            contents = itemView.findViewById(R.id.replyItem_tv_contents);
            timeAgo = itemView.findViewById(R.id.replyItem_tv_timeAgo);
            // The three-dot options control is a TextView with a click listener.
            replyViewOptions = itemView.findViewById(R.id.replyItem_tv_textViewOptions);
            editedTextView = itemView.findViewById(R.id.replyItem_tv_editedTextView);
        }
    }
}
