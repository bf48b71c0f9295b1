/*
 * Lists the user's active challenges, showing for each a sentence built from its target number and
 * type, its end date, a progress bar and a whole percentage. Each row's options label opens a
 * popup menu whose delete entry asks for confirmation and then removes the challenge document from
 * Firestore under the signed-in user's display name. When that delete finishes, whether or not it
 * succeeded, the owning screen is told through reloadRecyclerView to fetch the list again; the
 * adapter never edits its own list.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import com.nortaren.thephysicsmachine.model.Challenge;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeItem> {
    private OnItemClickListener mOnItemClickListener;
    private List<Challenge> list;
    private Context context;

    /**
     * Shared Firebase entry points. The current user must be signed in before a delete is
     * confirmed, since the document path uses their display name.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    public ChallengeAdapter(List<Challenge> list, OnItemClickListener mOnItemClickListener, Context context) {
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
    }

    /**
     * The only callback the adapter makes, used after each delete attempt so the owner can refresh
     * the list.
     */
    public interface OnItemClickListener {
        void reloadRecyclerView();
    }

    public class ChallengeItem extends RecyclerView.ViewHolder {
        TextView challengeDescription, endDate, percentage, options;
        ProgressBar progressBar;

        public ChallengeItem(View itemView) {
            super(itemView);

            challengeDescription = itemView.findViewById(R.id.activeChallenge_tv_challengeDescription);
            endDate = itemView.findViewById(R.id.activeChallenge_tv_endDate);
            percentage = itemView.findViewById(R.id.activeChallenge_tv_percentage);
            progressBar = itemView.findViewById(R.id.activeChallenge_pb_progressBar);
            options = itemView.findViewById(R.id.activeChallenge_tv_options);
        }
    }

    @NonNull
    @Override
    public ChallengeItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_challenge_item, parent, false);
        return new ChallengeItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChallengeItem holder, final int position) {
        // MM/dd/yy prints a two-digit month, day and year. The end date is converted with toDate
        // so this Date formatter can print it.
        DateFormat formatter = new SimpleDateFormat("MM/dd/yy");

        // The type is lower-cased to sit inside the sentence, so a target of 5 of type Quizzes
        // reads Complete 5 quizzes.
        holder.challengeDescription.setText("Complete " + list.get(position).getChallenge_number() + " " + list.get(position).getChallenge_type().toLowerCase()
                + ".");
        holder.endDate.setText("Ends " + formatter.format(list.get(position).getEnd_date().toDate()));

        // The bar runs from 0 to the target number, so its fill matches the count as a fraction of
        // the target.
        holder.progressBar.setMax(list.get(position).getChallenge_number().intValue());
        holder.progressBar.setProgress(list.get(position).getCount().intValue());

        // Both values are divided as doubles and the result is truncated by the int cast: a count
        // of 2 against a target of 3 gives 66.67, shown as 66%.
        holder.percentage.setText((int)(list.get(position).getCount().doubleValue() / list.get(position).getChallenge_number().doubleValue() * 100) + "%");

        // Position is captured at bind time, so the menu and the delete callback act on whatever
        // item sits at that index when the user taps.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.challenge_options_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            // Delete only opens a confirmation dialog; nothing is removed until
                            // its positive button is pressed.
                            case R.id.delete:
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("Delete challenge");
                                alert.setMessage("Are you sure you want to delete this challenge? This cannot be undone.");

                                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Removes users/{display name}/challenges/{challenge id};
                                        // the callback fires once the write settles.
                                        db.collection("users")
                                                .document(auth.getCurrentUser().getDisplayName())
                                                .collection("challenges")
                                                .document(list.get(position).getId()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Runs on failure as well as success; a failure is
                                                // shown in a toast first.
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                                mOnItemClickListener.reloadRecyclerView();
                                            }
                                        });



                                    }
                                }); // End of alert.setPositiveButton

                                alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }); // End of alert.setNeutralButton

                                // The dialog is built first so the show listener can reach its
                                // buttons, which exist only once it is showing. Both buttons are
                                // then given the accent colour on a transparent background.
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


                                // Returning true marks the click as handled; any other menu item
                                // falls through to false.
                                return true;


                        }
                        return false;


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

}
