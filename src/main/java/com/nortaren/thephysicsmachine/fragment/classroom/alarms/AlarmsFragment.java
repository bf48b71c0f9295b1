/*
 * Shows the saved alarms and a button to add one. Each view creation reads every entry of the
 * "alarms" preferences file, decodes it from JSON with Gson, sorts the alarms by next date and
 * hands them to AlarmsAdapter. Because the list is rebuilt whenever the view is recreated,
 * returning from the new-alarm screen shows the added alarm. The host must implement the listener
 * and HideShowIconInterface, and must be a HomeActivity.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.alarms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.AlarmsAdapter;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.Alarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the alarms NewAlarmFragment stored in the "alarms" preferences file, one Gson-encoded
 * Alarm per key, and leads to a new alarm.
 */
public class AlarmsFragment extends Fragment {
    /**
     * Package-private and set in onAttach; the add button is its only user.
     */
    OnAlarmsFragmentInteractionListener mListener;

    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Alarms");
    }

    /**
     * The framework re-creates the fragment through this public, empty constructor.
     */
    public AlarmsFragment() {
    }

    /**
     * No arguments; the alarms are read from storage.
     */
    public static AlarmsFragment newInstance() {
        AlarmsFragment fragment = new AlarmsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without toNewAlarm fails here instead of on a tap.
        if (context instanceof OnAlarmsFragmentInteractionListener) {
            mListener = (OnAlarmsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAlarmsFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarms_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The add button only asks the host to open the new-alarm screen; saving happens there.
        FloatingActionButton newAlarm = view.findViewById(R.id.alarms_fab_newAlarm);
        newAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toNewAlarm();
            }
        });

        // The application context is used for the file, so the same "alarms" file is shared across
        // the whole app.
        SharedPreferences sPref = getActivity().getApplicationContext().getSharedPreferences("alarms", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<Alarm> alarms = new ArrayList<>();
        // Every value in the file is cast to String, so each key must hold one JSON string; any
        // other type throws ClassCastException.
        for (Object json : sPref.getAll().values()) {
            alarms.add(gson.fromJson((String) json, Alarm.class));
        }
        // Preferences come back in no fixed order; the week's alarms are shown soonest first.
        Collections.sort(alarms, Comparator.comparing(Alarm::getNextDate));

        // The adapter gets the sorted list as built, with no later updates while the view lives.
        RecyclerView alarmsRecyclerView = view.findViewById(R.id.alarms_rv_recyclerView);
        alarmsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        alarmsRecyclerView.setAdapter(new AlarmsAdapter(alarms));
    }

    /**
     * Adding an alarm is the only navigation this screen asks of the host.
     */
    public interface OnAlarmsFragmentInteractionListener {
        void toNewAlarm();
    }
}
