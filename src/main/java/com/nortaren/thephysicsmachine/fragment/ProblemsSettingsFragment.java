/*
 * Offers three problem counts (3, 5 and 10), preselects the one saved in the "preference" file
 * and, on a new pick, writes it and closes. The saved value is read once in onViewCreated, and the
 * listener is attached only after the preselection, so opening the dialog never saves or dismisses
 * by itself.
 */
package com.nortaren.thephysicsmachine.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nortaren.thephysicsmachine.R;

/**
 * Sets how many problems a practice session holds, the int preference "numQuestions" that
 * PracticeProblemsActivity reads. Only counts that every lesson holds are offered.
 */
public class ProblemsSettingsFragment extends DialogFragment {

    /**
     * The arguments bundle is empty, since the dialog reads everything it needs from preferences.
     */
    public static ProblemsSettingsFragment newInstance() {
        ProblemsSettingsFragment fragment = new ProblemsSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_problems_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The file name and the key "numQuestions" must match the reader's; a mismatch silently
        // falls back to the default of 10.
        SharedPreferences preferences = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);

        RadioGroup numQuestions = view.findViewById(R.id.problemsSettings_rg_numQuestions);
        // An unset key gives 10, and any stored value other than 3 or 5, such as 7, also selects
        // the ten button.
        switch (preferences.getInt("numQuestions", 10)) {
            case 3:
                numQuestions.check(R.id.problemsSettings_rb_three);
                break;
            case 5:
                numQuestions.check(R.id.problemsSettings_rb_five);
                break;
            default:
                numQuestions.check(R.id.problemsSettings_rb_ten);
                break;
        }

        // A choice is saved at once and closes the dialog.
        numQuestions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id that is neither three nor five, including the ten button, saves 10.
                int count = 10;
                if (checkedId == R.id.problemsSettings_rb_three) {
                    count = 3;
                } else if (checkedId == R.id.problemsSettings_rb_five) {
                    count = 5;
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a reader in the same process sees the new count right away.
                preferences.edit().putInt("numQuestions", count).apply();
                dismiss();
            }
        });
    }
}
