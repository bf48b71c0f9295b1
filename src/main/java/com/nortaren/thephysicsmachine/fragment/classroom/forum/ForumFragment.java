/*
 * Lists forum posts from the Firestore "posts" collection in a RecyclerView, with a spinner to
 * reorder them and a search box to filter them. Every load reads the whole collection, turns each
 * document into a PostItemModel, fills in its ID and date, scores it with calculateRanking, sorts
 * the list and replaces the adapter. A search first asks the Algolia "posts" index for matching
 * object IDs, then keeps only the Firestore documents with those IDs. The fields sortVal and query
 * hold the current sort choice and search text, and sort() reads both to decide which load to run.
 * Taps, edits and navigation go to the host activity.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.ClassroomAdapter;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.PostItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ClassroomAdapter's listener: each adapter built here gets this fragment, so row
 * taps, edit requests and reloads come back through onItemClick, goToEditPost and reload.
 */
public class ForumFragment extends Fragment implements ClassroomAdapter.OnItemClickListener {
    public static final String TAG = "ForumFragment";
    private OnFragmentInteractionListener mListener;
    private ImageView profile;

    /**
     * The Algolia client and index are created with the fragment, and only searchAlgolia queries
     * the index.
     */
    Client client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
    Index index = client.getIndex("posts");

    RecyclerView mainRecyclerView;
    SearchView searchView;
    private Spinner spinner;
    private ProgressBar progressBar;

    /**
     * One Firestore instance, shared by every load in this class.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Holds the spinner's label text. sort() and searchAlgolia() compare it with "Top", "Latest"
     * and "Oldest"; any other value leaves the list in Firestore's read order.
     */
    private String sortVal = "Top";
    /**
     * Last search text typed. sort() uses it to choose between a plain Firestore load and an
     * Algolia search, and only an empty string counts as "no search". searchAlgolia() shows only
     * the results for this text.
     */
    String query = "";

    /**
     * The host must implement HideShowIconInterface and also be a HomeActivity, or these casts
     * throw ClassCastException. The title is set again each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Forum");
    }

    /**
     * Sets an empty arguments bundle, which nothing in this class reads.
     */
    public static ForumFragment newInstance() {
        ForumFragment f = new ForumFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener. Any other context fails
        // here with a RuntimeException instead of later, at the first tap.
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
        ImageView newPost = view.findViewById(R.id.classroom_iv_newPost);
        spinner = view.findViewById(R.id.classroom_s_spinner);
        searchView = view.findViewById(R.id.classroom_sv_searchView);

        profile = view.findViewById(R.id.classroom_iv_profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toProfile();
            }
        });

        newPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNewPost(v);
            }
        });
        mainRecyclerView = view.findViewById(R.id.classroom_rv_recyclerView);
        // A vertical list, built with the application context.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mainRecyclerView.setLayoutManager(layoutManager);
        progressBar = view.findViewById(R.id.classroom_pb_progressBar);

        // The first load runs before the spinner and search listeners are attached, and it always
        // sorts by ranking.
        setUpRecyclerView();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // The spinner's label becomes the sort key. sort() then reloads using the current
                // search text, so changing the order during a search keeps the filter.
                sortVal = adapterView.getItemAtPosition(i).toString();
                sort();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does not update query. The response is applied only if q still equals
                // query, which onQueryTextChange has normally already set to the same text.
                searchAlgolia(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // query is stored before the search starts, so searchAlgolia's callback can drop
                // answers for text the user has since changed. Example: typing "f" then "fo"
                // starts two searches; if the "f" answer arrives last, "f" differs from query "fo"
                // and is ignored.
                query = s;
                searchAlgolia(s);
                return true;
            }
        });
    }

    /**
     * Loads every post, ranks it and shows the list with the highest ranking first, whatever the
     * spinner shows. reload() also comes here, so a reload drops any active search filter and sort
     * choice.
     */
    private void setUpRecyclerView() {
        db.collection("posts")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // The spinner is hidden even if the task failed; a failed read then leaves
                        // the list as it was.
                        progressBar.setVisibility(View.GONE);
                        if (!task.isSuccessful()) {
                            return;
                        }

                        List<PostItemModel> list = new ArrayList<PostItemModel>();

                        for (DocumentSnapshot doc : task.getResult()) {
                            PostItemModel postItemModel = doc.toObject(PostItemModel.class);
                            postItemModel.setPostUUID(doc.getId());
                            // A model that has a timestamp gets it replaced by the document's
                            // "timestamp" field as a Date. A post without one is given the current
                            // time, so it ranks as brand new.
                            if (postItemModel.getTimestamp() != null) {
                                postItemModel.setTimestamp(doc.getTimestamp("timestamp").toDate());
                            } else {
                                postItemModel.setTimestamp(new Date());
                            }
                            list.add(postItemModel);
                            Log.i(TAG, "Received new post, contents = " + postItemModel.getContents());
                            // The ranking must be set before the sort below, which compares it.
                            calculateRanking(postItemModel);
                        }

                        Collections.sort(list, Comparator.comparing(PostItemModel::getRanking).reversed());

                        Context context = getContext();
                        ClassroomAdapter classroomAdapter = new ClassroomAdapter(list, ForumFragment.this, context);
                        mainRecyclerView.setAdapter(classroomAdapter);
                    }
                });

    }

    /**
     * Copies each key of a JSON votes object into a map of key to long. An empty object gives an
     * empty map. A value that can't be read as a long throws JSONException, and the caller gets no
     * partial map.
     */
    public Map<String, Long> convertJSONToVotesMap(JSONObject votes) throws JSONException {
        Map<String, Long> votesMap = new HashMap<>();
        Iterator<String> iter = votes.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Long val = votes.getLong(key);
            votesMap.put(key, val);
        }

        return votesMap;
    }

    /**
     * Runs an Algolia search for q and shows only the Firestore posts whose IDs were among the
     * hits, sorted by sortVal. Algolia's own result order is not kept: the list starts in
     * Firestore's read order and is then sorted. Only the object ID is read from each hit, and the
     * other retrieved attributes are ignored.
     */
    public void searchAlgolia(String q) {
        Query query = new Query(q)
                .setAttributesToRetrieve("timestamp", "user", "contents", "votes", "edited", "objectID", "imageURL")
                .setHitsPerPage(50);
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // When content is null, an Algolia error leaves both the list and the progress bar
                // untouched.
                if (content != null) {
                    Log.i(TAG, content.toString());
                    final List<String> postIDs = new ArrayList<>();
                    try {
                        JSONArray arr = content.getJSONArray("hits");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            String postID = jsonObj.getString("objectID");
                            postIDs.add(postID);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The whole collection is read and then filtered by ID in memory, rather than
                    // fetched one ID at a time.
                    db.collection("posts")
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {

                                    progressBar.setVisibility(View.GONE);
                                    // A failed read, or the answer to a search that a newer one
                                    // has replaced, leaves the list as it is.
                                    if (!task.isSuccessful() || !q.equals(ForumFragment.this.query)) {
                                        return;
                                    }

                                    List<PostItemModel> list = new ArrayList<PostItemModel>();

                                    for (DocumentSnapshot doc : task.getResult()) {
                                        try {
                                            // Documents whose ID was not a hit are skipped. A
                                            // document that can't be mapped, or whose model has a
                                            // timestamp while the "timestamp" field is null,
                                            // throws NullPointerException; it is logged and
                                            // skipped.
                                            if (postIDs.contains(doc.getId())) {
                                                PostItemModel postItemModel = doc.toObject(PostItemModel.class);
                                                postItemModel.setPostUUID(doc.getId());
                                                if (postItemModel.getTimestamp() != null) {
                                                    postItemModel.setTimestamp(doc.getTimestamp("timestamp").toDate());
                                                } else {
                                                    postItemModel.setTimestamp(new Date());
                                                }

                                                list.add(postItemModel);
                                                Log.i(TAG, "Received new post, contents = " + postItemModel.getContents());
                                                calculateRanking(postItemModel);
                                            }
                                        }
                                        catch (NullPointerException e) {
                                            Log.i(TAG, "Received invalid post");
                                        }
                                    }

                                    // The search results follow the same three orderings that
                                    // sort() uses.
                                    if (sortVal.equals("Top")) {
                                        Collections.sort(list, Comparator.comparing(PostItemModel::getRanking).reversed());
                                    }
                                    else if (sortVal.equals("Latest")) {
                                        Collections.sort(list, Comparator.comparing(PostItemModel::getTimestamp).reversed());
                                    }
                                    else if (sortVal.equals("Oldest")) {
                                        Collections.sort(list, Comparator.comparing(PostItemModel::getTimestamp));
                                    }

                                    ClassroomAdapter classroomAdapter = new ClassroomAdapter(list, ForumFragment.this, getContext());
                                    mainRecyclerView.setAdapter(classroomAdapter);
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds a Firebase Timestamp from the "_seconds" and "_nanoseconds" fields of a JSON object.
     * If either field is missing or not numeric, it logs the error and returns null. Example:
     * {"_seconds": 10, "_nanoseconds": 5} gives 10 seconds and 5 nanoseconds.
     */
    public Timestamp convertJSONToTimestamp(JSONObject timestamp) {
        Timestamp timestampObj;
        Long seconds;
        int nanos;
        try {
            seconds = timestamp.getLong("_seconds");
            nanos = timestamp.getInt("_nanoseconds");
            timestampObj = new Timestamp(seconds, nanos);
            return timestampObj;
        }
        catch (JSONException e) {
            Log.e(TAG, "Error deserializing seconds");
        }
        return null;
    }

    /**
     * Reloads the list in sortVal's order. With no search text it reads every post directly;
     * otherwise it reruns the current search, which applies the same ordering itself.
     */
    public void sort() {
        if (query.equals("")) {
            db.collection("posts")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            progressBar.setVisibility(View.GONE);
                            if (!task.isSuccessful()) {
                                return;
                            }

                            List<PostItemModel> list = new ArrayList<PostItemModel>();

                            for (DocumentSnapshot doc : task.getResult()) {
                                try {
                                    PostItemModel postItemModel = doc.toObject(PostItemModel.class);
                                    postItemModel.setPostUUID(doc.getId());
                                    if (postItemModel.getTimestamp() != null) {
                                        postItemModel.setTimestamp(doc.getTimestamp("timestamp").toDate());
                                    } else {
                                        postItemModel.setTimestamp(new Date());
                                    }
                                    list.add(postItemModel);
                                    Log.i(TAG, "Received new post, contents = " + postItemModel.getContents());
                                    calculateRanking(postItemModel);
                                }
                                catch (NullPointerException e) {
                                    Log.i(TAG, "Received invalid post");
                                }
                            }

                            if (sortVal.equals("Top")) {
                                Collections.sort(list, Comparator.comparing(PostItemModel::getRanking).reversed());
                            }
                            else if (sortVal.equals("Latest")) {
                                Collections.sort(list, Comparator.comparing(PostItemModel::getTimestamp).reversed());
                            }
                            else if (sortVal.equals("Oldest")) {
                                Collections.sort(list, Comparator.comparing(PostItemModel::getTimestamp));
                            }

                            Context context = getContext();
                            ClassroomAdapter classroomAdapter = new ClassroomAdapter(list, ForumFragment.this, context);
                            mainRecyclerView.setAdapter(classroomAdapter);
                        }
                    });
        }
        else {
            searchAlgolia(query);
        }
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void toNewPost(View view) {
        mListener.toNewPost();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    // Ranking combines the signed, log-scaled vote magnitude with a time term.
    public void calculateRanking(PostItemModel postItemModel) {
        // The net vote count, computed by the model from its votes map.
        final long numVotes = postItemModel.calcVotes(postItemModel.getVotes());
        Log.i(TAG, "numVotes = " + numVotes);
        // Taking at least 1 keeps log10 defined when there are no votes: 0 votes give an order of
        // 0, and 100 or -100 votes give 2.
        final double order = Math.log10(Math.max(Math.abs(numVotes), 1));
        Log.i(TAG, "order = " + order);
        // Needs a non-null timestamp; every loader sets one before calling this.
        final long seconds = postItemModel.getTimestamp().getTime() / 1000;
        Log.i(TAG, "seconds = " + seconds);
        final int sign = numVotes > 0 ? 1 : (numVotes < 0 ? -1 : 0);
        Log.i(TAG, "sign = " + sign);
        // Newer posts score higher. Every 45000 seconds (12.5 hours) adds 1, the same as ten times
        // the net votes. Example: 100 votes on a post dated 1,600,000,000 seconds give 2 +
        // 35555.56 = 35557.56; with -100 votes the same post gives 35553.56.
        final double ranking = sign * order + seconds / 45000.0;
        postItemModel.setRanking(ranking);
        Log.i(TAG, "final ranking = " + ranking);
    }

    /**
     * Navigation the host activity carries out for this fragment; onAttach requires the host to
     * implement it.
     */
    public interface OnFragmentInteractionListener {
        void toNewPost();
        void toPost(PostItemModel postItemModel);
        void toProfile();
        void goToEditPost(PostItemModel postItemModel);
    }

    @Override
    public void onItemClick(View view, PostItemModel data, int position) {
        // Opens the tapped post; position is not used.
        mListener.toPost(data);
    }

    @Override
    public void goToEditPost(PostItemModel postItemModel) {
        mListener.goToEditPost(postItemModel);
    }

    @Override
    public void reload() {
        // Reruns the first full load, not the current search.
        setUpRecyclerView();
    }
}
