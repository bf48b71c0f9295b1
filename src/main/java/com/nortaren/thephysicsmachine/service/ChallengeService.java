/*
 * Advances the signed-in user's active challenges when an action of a given type happens, and
 * marks completion with a custom toast. incrementChallenge reads every document in the user's
 * challenges subcollection and expires the ones whose end date has passed. For live challenges of
 * the matching type, it raises the count and marks completion when the target is reached. Each
 * changed challenge is merged back into its own document, and all work happens in the asynchronous
 * query callback.
 */
package com.nortaren.thephysicsmachine.service;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.Challenge;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

public class ChallengeService {
    private Context context;
    private LayoutInflater inflater;
    private ViewGroup customToastContainer;

    /**
     * Shared instances; the user's documents are keyed by the current user's display name, which
     * must exist when incrementChallenge runs.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    public ChallengeService(Activity context, LayoutInflater inflater, ViewGroup customToastContainer) {
        this.context = context;
        this.inflater = inflater;
        this.customToastContainer = customToastContainer;
    }

    public void incrementChallenge(String challengeType){
        db.collection("users")
                .document(auth.getCurrentUser().getDisplayName())
                .collection("challenges")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed query skips this update.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        for(QueryDocumentSnapshot qs : task.getResult()){
                            Challenge challenge = qs.toObject(Challenge.class);
                            // Expired and completed challenges are neither counted nor rewritten,
                            // so once either flag is stored the challenge stays as it is.
                            if(!challenge.isExpired() && !challenge.isComplete()){
                                // Only an end date still in the future allows counting; otherwise
                                // the branch below flags the challenge expired, whatever its type.
                                if(challenge.getEnd_date().toDate().after(Date.from(Instant.now()))){
                                        // Type match is exact and case-sensitive, as String.equals
                                        // is.
                                        if(challenge.getChallenge_type().equals(challengeType)) {
                                            challenge.setCount(challenge.getCount() + 1);
                                            // With a target of 5 and a stored count of 4, the new
                                            // count 5 meets 5 >= 5, so the toast shows and
                                            // complete is set before the write.
                                            if (challenge.getCount() >= challenge.getChallenge_number()) {
                                                showChallengeGet(challenge);
                                                challenge.setComplete(true);
                                            }
                                            db.collection("users")
                                                    .document(auth.getCurrentUser().getDisplayName())
                                                    .collection("challenges")
                                                    .document(qs.getId())
                                                    .set(challenge, SetOptions.merge());
                                        }
                                } else{
                                    challenge.setExpired(true);
                                    db.collection("users")
                                            .document(auth.getCurrentUser().getDisplayName())
                                            .collection("challenges")
                                            .document(qs.getId())
                                            .set(challenge, SetOptions.merge());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds the same custom_toast layout used for badges and reuses its badge title view for a
     * line such as "Complete 5 problems before" followed by the end date as MM/dd/yy, with the
     * type name lowercased.
     */
    private void showChallengeGet(Challenge c) {
        View layout = inflater.inflate(R.layout.custom_toast,customToastContainer);
        DateFormat df = new SimpleDateFormat("MM/dd/yy");

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("Challenge complete!");

        TextView challengeTitle = layout.findViewById(R.id.customToast_tv_badgeTitle);
        challengeTitle.setText("Complete " + c.getChallenge_number().toString() + " " + c.getChallenge_type().toLowerCase() + " before " + df.format(c.getEnd_date().toDate()));

        TextView description = layout.findViewById(R.id.customToast_tv_description);
        description.setText("Woo-hoo!");

        Toast toast =  new Toast(context);

        toast.setGravity(Gravity.TOP, 0, 64);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
