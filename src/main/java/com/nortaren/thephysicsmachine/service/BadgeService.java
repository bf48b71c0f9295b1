/*
 * Awards badges to the signed-in user by comparing each badge's required quantity with the user's
 * stored progress in Firestore. getAchievements reads the badges collection, then for each badge
 * reads the user's badges subcollection to skip ones already earned. It measures progress either
 * as a numeric field on the user document or as the document count of a named subcollection. When
 * the quantity is reached, the badge is written under the user's badges with the badge's own
 * document id and a custom toast is shown. Every step runs in nested asynchronous callbacks, so
 * badges are checked independently and in no set order.
 */
package com.nortaren.thephysicsmachine.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.Badge;

import java.util.Objects;

public class BadgeService {
    /**
     * Context the toast is created with; the inflater and container supply the toast's layout.
     */
    private Context context;
    private LayoutInflater inflater;
    private ViewGroup customToastContainer;

    public BadgeService(Activity context, LayoutInflater inflater, ViewGroup customToastContainer) {
        this.context=context;
        this.inflater = inflater;
        this.customToastContainer = customToastContainer;
    }

    /**
     * Returns at once; results arrive only through the Firestore callbacks and nothing reports
     * back to the caller. The user's documents are addressed by the current user's display name,
     * so a user must be signed in.
     */
    public void getAchievements(FirebaseFirestore db, FirebaseAuth auth){
        db.collection("badges")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> badgeTask) {
                        // A failed badge query awards nothing.
                        if (!badgeTask.isSuccessful()) {
                            return;
                        }
                        for(QueryDocumentSnapshot doc : badgeTask.getResult()) {
                            // The badge's collection, field and quantity drive the check below; it
                            // is also the object written when the badge is awarded.
                            Badge b = doc.toObject(Badge.class);
                            // One query per badge, so a list of n badges triggers n reads of the
                            // same user badges subcollection.
                            db.collection("users")
                                    .document(auth.getCurrentUser().getDisplayName())
                                    .collection("badges")
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                            // Without the user's badges it is unknown whether this
                                            // one is already earned, so nothing is awarded.
                                            if (!task.isSuccessful()) {
                                                return;
                                            }
                                            // A user badge document with the same id marks this
                                            // badge as earned; returning here keeps it from being
                                            // awarded twice.
                                            for(QueryDocumentSnapshot userDoc: task.getResult()){
                                                if(userDoc.getId().equals(doc.getId())){
                                                    return;
                                                }
                                            }
                                            // An empty collection name means progress is a single
                                            // number stored on the user document under the badge's
                                            // field name.
                                            if(b.getCollection().equals("")) {
                                                db.collection("users")
                                                        .document(auth.getCurrentUser().getDisplayName())
                                                        .get()
                                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<DocumentSnapshot> doctask) {
                                                                try {
                                                                    // getLong yields null when the field is absent; the
                                                                    // comparison below then cannot unbox it, and the
                                                                    // catch takes over.
                                                                    Long numVals = doctask.getResult().getLong(b.getField());
                                                                    // Quantity is stored as text and parsed here. For
                                                                    // quantity "10" and a field value of 12, the test 10
                                                                    // <= 12 passes and the badge is awarded; a value of
                                                                    // 9 awards nothing.
                                                                    if (Integer.parseInt(b.getQuantity()) <= numVals) {
                                                                        // Storing under the badge's document id is what the
                                                                        // id check above matches on later calls.
                                                                        db.collection("users")
                                                                                .document(auth.getCurrentUser().getDisplayName())
                                                                                .collection("badges")
                                                                                .document(doc.getId())
                                                                                .set(b);
                                                                        // The toast shows as soon as the write is issued,
                                                                        // without waiting for the write to finish.
                                                                        showAchievementGet(b);
                                                                    }
                                                                }
                                                                catch(Exception ex){
                                                                    Log.e("BadgeService", Objects.requireNonNull(ex.getMessage()));
                                                                }
                                                            }
                                                        });
                                            } else{
                                                // Otherwise progress is the number of documents in
                                                // the named subcollection under the user. Quantity
                                                // "3" with three documents gives 3 <= 3, so the
                                                // badge is awarded.
                                                db.collection("users")
                                                        .document(auth.getCurrentUser().getDisplayName())
                                                        .collection(b.getCollection())
                                                        .get()
                                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                try {
                                                                    QuerySnapshot dataQuantity = task.getResult();
                                                                    if (Integer.parseInt(b.getQuantity()) <= dataQuantity.size()) {
                                                                        db.collection("users")
                                                                                .document(auth.getCurrentUser().getDisplayName())
                                                                                .collection("badges")
                                                                                .document(doc.getId())
                                                                                .set(b);
                                                                        showAchievementGet(b);
                                                                    }
                                                                }
                                                                catch(Exception ex){
                                                                    Log.e("BadgeService", Objects.requireNonNull(ex.getMessage()));
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }
                    }
                });}

    /**
     * Inflating with a non-null root attaches the custom_toast layout to customToastContainer and
     * returns that container, so the lookups below search it. The title and description come from
     * the badge, and the toast sits at the top, 64 pixels down, for the long duration.
     */
    private void showAchievementGet(Badge b) {
        View layout = inflater.inflate(R.layout.custom_toast,customToastContainer);

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("Badge earned!");

        TextView badgeTitle = layout.findViewById(R.id.customToast_tv_badgeTitle);
        badgeTitle.setText(b.getTitle());

        TextView description = layout.findViewById(R.id.customToast_tv_description);
        description.setText(b.getDescription());

        Toast toast =  new Toast(context);

        toast.setGravity(Gravity.TOP, 0, 64);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
