/*
 * Shows a fixed table of SI quantities, units and base-unit forms in a single text view; the
 * layout is inflated in onCreateView and the table text is set in onViewCreated. The same fragment
 * runs either as a dialog or placed in an activity's container. When not shown as a dialog,
 * onResume asks the host to show the back icon and onDestroyView asks it to restore the hamburger
 * icon. In that mode the host activity must implement HideShowIconInterface, or the casts throw
 * ClassCastException.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;

/**
 * A chart of the SI units; it works as a dialog or as an embedded screen.
 */
public class UnitChartFragment extends DialogFragment {

    /**
     * Columns are aligned with spaces, so they line up only in a fixed-width font; the blank lines
     * separate the seven base quantities from the derived ones below.
     */
    private static final String CHART =
            "Quantity      Unit  In base units\n"
            + "\n"
            + "Length        m     m\n"
            + "Mass          kg    kg\n"
            + "Time          s     s\n"
            + "Current       A     A\n"
            + "Temperature   K     K\n"
            + "Amount        mol   mol\n"
            + "Luminous int. cd    cd\n"
            + "\n"
            + "Angle         °     degrees\n"
            + "Velocity      m/s   m/s\n"
            + "Acceleration  m/s²  m/s²\n"
            + "Force         N     kg·m/s²\n"
            + "Work, energy  J     N·m = kg·m²/s²\n"
            + "Power         W     J/s = kg·m²/s³";

    /**
     * Attaches an empty Bundle, so getArguments is non-null even though nothing is read from it.
     */
    public static UnitChartFragment newInstance() {
        UnitChartFragment fragment = new UnitChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Embedded in HomeActivity the toolbar shows the back icon; a dialog leaves the host alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getShowsDialog is false when the fragment sits in a container instead of a dialog; only
        // then is the host toolbar changed.
        if (!getShowsDialog()) {
            ((HideShowIconInterface) getActivity()).showBackIcon();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_unit_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain unitChart_tv_chart; otherwise findViewById returns null and
        // setText throws.
        TextView chart = view.findViewById(R.id.unitChart_tv_chart);
        chart.setText(CHART);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the back icon set in onResume, so leaving the embedded chart brings back the
        // drawer icon; a dialog never touched it.
        if (!getShowsDialog()) {
            ((HideShowIconInterface) getActivity()).showHamburgerIcon();
        }
    }

    /**
     * Implemented by HomeActivity and PracticeProblemsActivity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
