/*
 * Lists the posts passed in through its arguments, and shows a "no posts" message when the list is
 * empty. Taps, edit requests and the reload after a delete come from ClassroomAdapter through this
 * fragment's callbacks, and each one is forwarded unchanged to the host's listener. The host must
 * also implement HideShowIconInterface and be a HomeActivity.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.forum;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.ClassroomAdapter;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.PostItemModel;

import java.util.ArrayList;

/**
 * Shows the posts it is given, the current user's own; opening, editing and reloading after a
 * delete go through the host.
 */
public class YourPostsFragment extends Fragment implements ClassroomAdapter.OnItemClickListener {
    /**
     * The bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_POSTS = "posts";

    /**
     * The list is restored from the arguments, so it survives the fragment being re-created.
     */
    private ArrayList<PostItemModel> posts;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Your Posts");
    }

    /**
     * A public, empty constructor is needed for re-creation; the posts arrive through arguments,
     * not the constructor.
     */
    public YourPostsFragment() {
    }

    /**
     * putSerializable requires PostItemModel to be Serializable; the list is stored as given.
     */
    public static YourPostsFragment newInstance(ArrayList<PostItemModel> posts) {
        YourPostsFragment fragment = new YourPostsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POSTS, posts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onViewCreated, so the list is ready when the adapter
        // is built.
        posts = (ArrayList<PostItemModel>) getArguments().getSerializable(ARG_POSTS);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_posts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView noPosts = view.findViewById(R.id.yourPosts_tv_noPosts);
        // The message stays visible only for an empty list; with one or more posts it is removed
        // from the layout.
        if (!posts.isEmpty()) {
            noPosts.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = view.findViewById(R.id.yourPosts_rv_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This fragment is the adapter's listener, which is how the adapter's callbacks below are
        // reached.
        recyclerView.setAdapter(new ClassroomAdapter(posts, this, getContext()));
    }

    @Override
    public void onItemClick(View view, PostItemModel data, int position) {
        mListener.toPost(data);
    }

    /**
     * The fragment does not edit its own list; the host reloads the posts and rebuilds the screen.
     */
    @Override
    public void reload() {
        mListener.reloadYourPosts();
    }

    @Override
    public void goToEditPost(PostItemModel postItemModel) {
        mListener.goToEditPost(postItemModel);
    }

    /**
     * All three actions navigate, so the host owns them.
     */
    public interface OnFragmentInteractionListener {
        void reloadYourPosts();
        void toPost(PostItemModel postItemModel);
        void goToEditPost(PostItemModel postItemModel);
    }
}
