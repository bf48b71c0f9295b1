package com.nortaren.thephysicsmachine.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.HomeMenuAdapter;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.MenuItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of tools; a tap reports the tool's name to the host, which opens it. It is a screen in
 * HomeActivity and a dialog in PracticeProblemsActivity.
 */
public class ToolsFragment extends DialogFragment implements HomeMenuAdapter.OnItemClickListener {

    /**
     * The names the hosts' onFragmentInteraction(String) switch on.
     */
    private static final String[] TOOLS = {"Kinematics", "Components", "Work", "Power",
            "Newton's 2nd Law", "Unit Chart", "Calculator", "Equations"};

    private OnFragmentInteractionListener mListener;

    /**
     * Embedded in HomeActivity this is a root screen, so the drawer icon and the title come back
     * with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getShowsDialog()) {
            ((HideShowIconInterface) getActivity()).showHamburgerIcon();
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Tools");
        }
    }

    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<MenuItemModel> tools = new ArrayList<>();
        for (String title : TOOLS) {
            // Placeholder icon: a square of the primary colour.
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            tools.add(new MenuItemModel(title, bitmap));
        }

        RecyclerView toolsRecyclerView = view.findViewById(R.id.tools_rv_toolsRecyclerView);
        toolsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        toolsRecyclerView.setAdapter(new HomeMenuAdapter(tools, this));
    }

    /**
     * As a dialog the list closes once a tool is chosen, since the tool opens as its own dialog.
     */
    @Override
    public void onItemClick(View view, MenuItemModel menuItemModel, int position) {
        mListener.onFragmentInteraction(menuItemModel.getTitle());
        if (getShowsDialog()) {
            dismiss();
        }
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
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by HomeActivity and PracticeProblemsActivity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
        void clearBackStack();
    }
}
