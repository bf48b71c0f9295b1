/*
 * A form for creating a challenge: the user picks a type from a two-item dropdown, enters a count
 * and picks an end date, and a description line previews the result. Three listeners rebuild that
 * preview when the count text, the date or the chosen type changes. The continue button checks
 * that type and count are filled, then asks for confirmation in a dialog. On confirm, the end date
 * must not be past and the count must parse as an int; a new document is then added to
 * users/<display name>/challenges, the collection ChallengesFragment reads. Control then goes back
 * to the host through OnCreateNewChallenge, which onAttach requires the host to implement.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.challenges;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewChallengeFragment extends Fragment {

    /**
     * Dropdown entries. The chosen string is stored as challenge_type exactly as displayed; it is
     * lower-cased only in the preview and dialog text.
     */
    String[] CHALLENGE_TYPE = new String[] {"Walkthroughs", "Practice problems"};
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    int challengeNum;
    Date endDate;
    String challengeType;

    /**
     * Set in onAttach. Used once, after a confirmed create.
     */
    OnCreateNewChallenge mOnCreateNewChallenge;

    /**
     * Passes an empty argument bundle; no arguments are read here.
     */
    public static NewChallengeFragment newInstance() {
        NewChallengeFragment fragment = new NewChallengeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public NewChallengeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_new_challenge, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails fast with a RuntimeException if the host does not implement the callback, since a
        // confirmed create depends on it.
        if(context instanceof NewChallengeFragment.OnCreateNewChallenge) {
            mOnCreateNewChallenge = (NewChallengeFragment.OnCreateNewChallenge) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnCreateNewChallenge");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are local variables captured by the listeners, so each listener reads the
        // widgets' current values at the moment it fires.
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.filled_exposed_dropdown);

        ArrayAdapter<String> adapterItems = new ArrayAdapter<>(getContext(), R.layout.dropdown_layout_popup_item, CHALLENGE_TYPE);
        autoCompleteTextView.setAdapter(adapterItems);

        EditText challengeNum = (EditText) view.findViewById(R.id.newchallenge_tv_numberEditText);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.newChallenge_dp_datePicker);
        TextView desc = (TextView) view.findViewById(R.id.newChalleng_tv_description);
        Button button = (Button) view.findViewById(R.id.newChallenge_b_continueButton);

        // Only three events rebuild the preview: this watcher, the date listener and a dropdown
        // item click. All three use the same text. Example: count 5 and type Practice problems
        // give "Complete 5 practice problems before M/D/Y.", where the month is getMonth() + 1
        // because DatePicker counts months from 0.
        challengeNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If either field is empty, a prompt replaces the preview instead of showing a
                // partial description.
                if (autoCompleteTextView.getText().toString().equals("") || challengeNum.getText().toString().equals("")) {
                    desc.setText("Please enter the above values to see the final description.");
                } else {
                    desc.setText("Complete " + challengeNum.getText().toString() + " " + autoCompleteTextView.getText().toString().toLowerCase() + " before " + (datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear() + ".");
                }
            }
        });

        // The callback's parameters are ignored; the preview reads the picker's getters, which
        // already hold the new date.
        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                if (autoCompleteTextView.getText().toString().equals("") || challengeNum.getText().toString().equals("")) {
                    desc.setText("Please enter the above values to see the final description.");
                } else {
                    desc.setText("Complete " + challengeNum.getText().toString() + " " + autoCompleteTextView.getText().toString().toLowerCase() + " before " + (datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear() + ".");
                }
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (autoCompleteTextView.getText().toString().equals("") || challengeNum.getText().toString().equals("")) {
                    desc.setText("Please enter the above values to see the final description.");
                } else {
                    desc.setText("Complete " + challengeNum.getText().toString() + " " + autoCompleteTextView.getText().toString().toLowerCase() + " before " + (datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear() + ".");
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First check, before any dialog: an empty type or count stops with a toast.
                if (autoCompleteTextView.getText().toString().equals("") || challengeNum.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please enter a challenge type and number to complete.", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog message repeats the preview wording, so the user confirms the
                    // values that will be stored.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Create new challenge?");
                    builder.setMessage("Create new challenge to complete " + challengeNum.getText().toString() + " " + autoCompleteTextView.getText().toString().toLowerCase() + " before " + (datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear() + "?");

                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Taken when Confirm is pressed, not when the dialog opened.
                            Date now = Date.from(Instant.now());

                            // The end date is 23:59:59 of the chosen day. Today's date is
                            // therefore accepted until that second, and an earlier day is refused
                            // with a toast. The empty-field case, already caught before the
                            // dialog, ends with no message.
                            if (autoCompleteTextView.getText().toString().equals("") || challengeNum.getText().toString().equals("") || now.after(getDateFromDatePicker(datePicker))) {
                                if (now.after(getDateFromDatePicker(datePicker))) {
                                    Toast.makeText(getActivity(), "Cannot create challenge. Please choose an end date in the future.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Map<String, Object> challenge = new HashMap<>();
                                challenge.put("challenge_type", autoCompleteTextView.getText().toString());
                                // The count field takes digits only, but a value beyond int range
                                // cannot be parsed and is refused.
                                try {
                                    challenge.put("challenge_number", Integer.parseInt(challengeNum.getText().toString()));
                                } catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(), "Cannot create challenge. Please enter a smaller number to complete.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Stored as a Firestore Timestamp of that end-of-day moment.
                                // ChallengesFragment compares it with the current time to split
                                // active from expired.
                                challenge.put("end_date", new Timestamp(getDateFromDatePicker(datePicker)));
                                // The progress counter starts at 0, and a new challenge starts
                                // neither expired nor complete.
                                challenge.put("count", 0);

                                challenge.put("expired", false);
                                challenge.put("complete", false);

                                // add() is not awaited, so navigation happens before the write is
                                // confirmed; a failed write is reported in a toast afterwards.
                                Context context = getActivity().getApplicationContext();
                                // Same display-name path as ChallengesFragment. add() lets
                                // Firestore generate the document id, which ChallengesFragment
                                // copies onto each model when it loads.
                                db.collection("users")
                                        .document(auth.getCurrentUser().getDisplayName())
                                        .collection("challenges")
                                        .add(challenge).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                // Runs right after the write is started. What happens next is up
                                // to the host.
                                mOnCreateNewChallenge.toChallengesNoBackStack();
                            }

                        }
                    });

                    // The empty handler means this button only closes the dialog and leaves the
                    // form as it was.
                    builder.setNeutralButton("Go back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.show();


                }
            }
        });


    }

    // The end date is the last second of the day selected in the picker.
    public static Date getDateFromDatePicker(DatePicker datePicker){
        // DatePicker months and Calendar months both start at 0, so the month passes through
        // unchanged.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        // Calendar.getInstance() starts from the current time in the default time zone. set()
        // replaces the date, hours, minutes and seconds but not the milliseconds, so the result
        // keeps the current milliseconds within the day's final second.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 23, 59, 59);

        return calendar.getTime();
    }

    /**
     * Casts the host to HomeActivity, so this fragment can only run inside that activity. The back
     * icon and title are set on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("New Challenge");

    }

    /**
     * Implemented by the host activity. Called once per confirmed creation, after the Firestore
     * add has been started.
     */
    public interface OnCreateNewChallenge {
        public void toChallengesNoBackStack();
    }


}
