/*
 * Shows a fixed sheet of the formulas behind the tools, either as a dialog or embedded in the
 * host. The text is one constant set into a TextView when the view is created. When embedded,
 * onResume shows the back icon and onDestroyView restores the hamburger icon; as a dialog, neither
 * touches the host's toolbar.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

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
 * The equations behind the app's tools; it works as a dialog or as an embedded screen.
 */
public class EquationSheetFragment extends DialogFragment {

    /**
     * Plain text with Unicode symbols and two-space indents, so it needs a TextView rather than a
     * math renderer; each heading matches a tool.
     */
    private static final String EQUATIONS =
            "Kinematics\n"
            + "  v = v₀ + a·t\n"
            + "  Δx = v₀·t + ½·a·t²\n"
            + "  v² = v₀² + 2·a·Δx\n"
            + "\n"
            + "Components (angle θ in degrees)\n"
            + "  vertical = m·sin θ\n"
            + "  horizontal = m·cos θ\n"
            + "  m = √(horizontal² + vertical²)\n"
            + "  θ = atan(vertical / horizontal)\n"
            + "\n"
            + "Work\n"
            + "  W = F·d\n"
            + "\n"
            + "Power\n"
            + "  P = W / t\n"
            + "\n"
            + "Newton's 2nd Law\n"
            + "  F = m·a";

    /**
     * Arguments are empty; the content is constant.
     */
    public static EquationSheetFragment newInstance() {
        EquationSheetFragment fragment = new EquationSheetFragment();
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
        if (!getShowsDialog()) {
            ((HideShowIconInterface) getActivity()).showBackIcon();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_equation_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is set on every view creation, so a re-created view shows the sheet again.
        TextView equations = view.findViewById(R.id.equationSheet_tv_equations);
        equations.setText(EQUATIONS);
    }

    /**
     * This pairs with onResume, so leaving the embedded sheet puts the drawer icon back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!getShowsDialog()) {
            ((HideShowIconInterface) getActivity()).showHamburgerIcon();
        }
    }
}
