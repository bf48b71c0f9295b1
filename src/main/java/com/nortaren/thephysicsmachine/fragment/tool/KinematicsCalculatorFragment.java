/*
 * Lets the user fill any three of five constant-acceleration quantities (acceleration,
 * displacement, initial velocity, final velocity, time), and a button computes the other two.
 * onViewCreated binds the five input fields and the button. Each click tests fixed triples of
 * fields in order through isEmpty, parses the first complete triple into the double fields,
 * derives the two unknowns from the uniform-acceleration equations and writes all five values
 * back. onResume finds out whether the fragment is shown as a dialog, sizes the window if so, and
 * stores the answer in isDialog, which onDestroyView reads to choose which toolbar icon to
 * restore. The host activity must implement both OnFragmentInteractionListener and
 * HideShowIconInterface, because onAttach checks for the first and onResume and onDestroyView cast
 * to the second.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class KinematicsCalculatorFragment extends DialogFragment {
    public static final String TAG = "KinematicsCalculatorFragment";

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * These five doubles hold the results of the latest click; every successful branch assigns all
     * five before writing them out, so no value from an earlier click leaks into a new
     * calculation.
     */
    private double acceleration;
    private double displacement;
    private double initialVelocity;
    private double finalVelocity;
    private double time;
    /**
     * Bound in onViewCreated and null before it; the click handler both reads the inputs from
     * these fields and overwrites all five with the results.
     */
    EditText displacementEditText;
    EditText finalVelocityEditText;
    EditText initialVelocityEditText;
    EditText accelerationEditText;
    EditText timeEditText;
    int totalInputs=0;
    /**
     * Written on every resume and read in onDestroyView; it stays false if the view is destroyed
     * before the first onResume, so that case is handled like the embedded one.
     */
    public boolean isDialog;


    public KinematicsCalculatorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // When the fragment is embedded in a layout rather than shown as a dialog, getDialog()
            // returns null and this chain throws, so control goes to the catch block, which
            // handles the embedded case.
            Window window = getDialog().getWindow();
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            int height = size.y;

            // Uses the full display width and three quarters of its height; for example, a 1080 by
            // 1920 display gives a 1080 by 1440 window.
            getDialog().getWindow().setLayout(width, (int) (height * 0.75));
            isDialog = true;
        } catch (Exception e) {
            Log.i(TAG, "This is not a dialog");
            ((HideShowIconInterface)getActivity()).showBackIcon();
            isDialog = false;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment KinematicsCalculatorFragment.
     */
    public static KinematicsCalculatorFragment newInstance() {
        KinematicsCalculatorFragment fragment = new KinematicsCalculatorFragment();
        // The bundle is left empty; no argument is read back anywhere in this class.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kinematics_calculator, container, false);
    }

    /**
     * Bound in onViewCreated together with the five fields; its listener holds all of the
     * calculation logic.
     */
    Button calculateButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accelerationEditText = (EditText) view.findViewById(R.id.kinematicsCalculator_et_acceleration);
        timeEditText = (EditText) view.findViewById(R.id.kinematicsCalculator_et_time);
        initialVelocityEditText = (EditText) view.findViewById(R.id.kinematicsCalculator_et_initialVelocity);
        finalVelocityEditText = (EditText) view.findViewById(R.id.kinematicsCalculator_et_finalVelocity);
        displacementEditText = (EditText) view.findViewById(R.id.kinematicsCalculator_et_displacement);
        calculateButton = (Button) view.findViewById(R.id.kinematicsCalculator_b_calculate);

        // There are ten branches, one for each of the ten ways to choose three of the five fields.
        // Each branch is guarded by isEmpty checks, so the Double.parseDouble calls inside a
        // branch only ever see text that has already parsed without error.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


               //acceleration, displacement, initialVelocity
               if(!isEmpty(accelerationEditText) && !isEmpty(displacementEditText) && !isEmpty(initialVelocityEditText)){
                   acceleration = Double.parseDouble(accelerationEditText.getText().toString());
                   displacement = Double.parseDouble(displacementEditText.getText().toString());
                   initialVelocity = Double.parseDouble(initialVelocityEditText.getText().toString());
                   // Every branch is tried in order and the first one whose three fields are all
                   // filled wins. With four or five fields filled, the earlier branch is used and
                   // the other fields are overwritten. Reordering these blocks changes which
                   // values are kept.
                   // With zero acceleration the motion is at constant velocity, so t = s / u.
                   time = acceleration == 0 ? displacement/initialVelocity : (sqrt(pow(initialVelocity,2) + 2*acceleration*displacement) - initialVelocity)/acceleration;
                   // The time above is the positive root of s = u t + a t² / 2. Example: a = 2, s
                   // = 6, u = 1 gives t = (sqrt(1 + 24) - 1) / 2 = 2, and then v = 1 + 2 × 2 = 5.
                   finalVelocity = initialVelocity + (acceleration * time);
                   // All five fields are rewritten, including the inputs, so "2" is shown again as
                   // "2.0". After any success every field holds a number, so a second click
                   // without clearing fields always takes this first branch.
                   timeEditText.setText(String.valueOf(time));
                   finalVelocityEditText.setText(String.valueOf(finalVelocity));
                   displacementEditText.setText(String.valueOf(displacement));
                   accelerationEditText.setText(String.valueOf(acceleration));
                   initialVelocityEditText.setText(String.valueOf(initialVelocity));
                   return;
               }
                //time, acceleration, initialVelocity
                if(!isEmpty(accelerationEditText) && !isEmpty(timeEditText) && !isEmpty(initialVelocityEditText)){
                    acceleration = Double.parseDouble(accelerationEditText.getText().toString());
                    time = Double.parseDouble(timeEditText.getText().toString());
                    initialVelocity = Double.parseDouble(initialVelocityEditText.getText().toString());
                    // Example: a = 2, t = 3, u = 1 gives v = 1 + 6 = 7 and s = 3 + (2 × 9) / 2 =
                    // 12.
                    finalVelocity = initialVelocity + (acceleration * time);
                    displacement = (initialVelocity * time) + ((acceleration * pow(time,2))/2);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //time, initialVelocity, finalVelocity
                if(!isEmpty(timeEditText) && !isEmpty(initialVelocityEditText) && !isEmpty(finalVelocityEditText)){
                    time = Double.parseDouble(timeEditText.getText().toString());
                    initialVelocity = Double.parseDouble(initialVelocityEditText.getText().toString());
                    finalVelocity = Double.parseDouble(finalVelocityEditText.getText().toString());
                    // Acceleration comes from v = u + a t. Example: t = 2, u = 1, v = 5 gives a =
                    // 4 / 2 = 2, and then s = 2 + (2 × 4) / 2 = 6.
                    acceleration = (finalVelocity - initialVelocity)/time;
                    displacement = (initialVelocity * time) + ((acceleration * pow(time,2))/2);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }
                //initialVelocity, finalVelocity, displacement
                if(!isEmpty(initialVelocityEditText) && !isEmpty(finalVelocityEditText) && !isEmpty(displacementEditText)){
                    initialVelocity = Double.parseDouble(initialVelocityEditText.getText().toString());
                    finalVelocity = Double.parseDouble(finalVelocityEditText.getText().toString());
                    displacement = Double.parseDouble(displacementEditText.getText().toString());
                    // Uses v² = u² + 2 a s. Example: u = 1, v = 5, s = 6 gives a = (25 - 1) / 12 =
                    // 2, and the next line gives t = (5 - 1) / 2 = 2.
                    acceleration = (pow(finalVelocity,2) - pow(initialVelocity,2))/(2*displacement);
                    // Equal velocities give zero acceleration, and then t = s / u.
                    time = acceleration == 0 ? displacement/initialVelocity : (finalVelocity - initialVelocity)/acceleration;
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //acceleration,finalVelocity, initialVelocity
                if(!isEmpty(accelerationEditText) && !isEmpty(initialVelocityEditText) && !isEmpty(finalVelocityEditText)){
                    initialVelocity = Double.parseDouble(initialVelocityEditText.getText().toString());
                    finalVelocity = Double.parseDouble(finalVelocityEditText.getText().toString());
                    acceleration = Double.parseDouble(accelerationEditText.getText().toString());
                    // Time comes from v = u + a t. Example: a = 2, u = 1, v = 5 gives t = 2, and
                    // then s = 1 × 2 + (2 × 4) / 2 = 6.
                    time = (finalVelocity - initialVelocity)/acceleration;
                    displacement = (initialVelocity * time) + ((acceleration * pow(time,2))/2);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //acceleration, time, finalVelocity
                if(!isEmpty(accelerationEditText) && !isEmpty(timeEditText) && !isEmpty(finalVelocityEditText)){
                    finalVelocity = Double.parseDouble(finalVelocityEditText.getText().toString());
                    acceleration = Double.parseDouble(accelerationEditText.getText().toString());
                    time = Double.parseDouble(timeEditText.getText().toString());
                    // Initial velocity is found by running v = u + a t backwards. Example: a = 2,
                    // t = 2, v = 5 gives u = 1, and then s = 2 + 4 = 6.
                    initialVelocity = finalVelocity - (acceleration * time);
                    displacement = (initialVelocity * time) + ((acceleration * pow(time,2))/2);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //acceleration, time, displacement
                if(!isEmpty(accelerationEditText) && !isEmpty(timeEditText) && !isEmpty(displacementEditText)){
                    acceleration = Double.parseDouble(accelerationEditText.getText().toString());
                    time = Double.parseDouble(timeEditText.getText().toString());
                    displacement = Double.parseDouble(displacementEditText.getText().toString());
                    // Rearranges s = u t + a t² / 2 to get u. Example: a = 2, t = 2, s = 6 gives u
                    // = (6 - 4) / 2 = 1, and then v = 1 + 4 = 5.
                    initialVelocity = (displacement - ((acceleration*pow(time,2))/2))/time;
                    finalVelocity = initialVelocity + (acceleration * time);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //initialVelocity, time, displacement
                if(!isEmpty(initialVelocityEditText) && !isEmpty(timeEditText) && !isEmpty(displacementEditText)){
                    time = Double.parseDouble(timeEditText.getText().toString());
                    initialVelocity = Double.parseDouble(initialVelocityEditText.getText().toString());
                    displacement = Double.parseDouble(displacementEditText.getText().toString());
                    // Solves s = u t + a t² / 2 for a. Example: u = 1, t = 2, s = 6 gives a = ((6
                    // - 2) × 2) / 4 = 2, and then v = 1 + 2 × 2 = 5.
                    acceleration = ((displacement - (initialVelocity * time)) * 2)/pow(time,2);
                    finalVelocity = initialVelocity + (acceleration*time);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //acceleration, finalVelocity, displacement
                if(!isEmpty(accelerationEditText) && !isEmpty(finalVelocityEditText) && !isEmpty(displacementEditText)){
                    displacement = Double.parseDouble(displacementEditText.getText().toString());
                    acceleration = Double.parseDouble(accelerationEditText.getText().toString());
                    finalVelocity = Double.parseDouble(finalVelocityEditText.getText().toString());
                    // Takes only the non-negative square root of v² - 2 a s, so the computed
                    // initial velocity is never negative. Example: a = 2, v = 5, s = 6 gives u =
                    // sqrt(25 - 24) = 1, and the next line gives t = (5 - 1) / 2 = 2.
                    initialVelocity = sqrt(pow(finalVelocity,2) - (2*acceleration*displacement));
                    // With zero acceleration the velocity is constant, so t = s / v.
                    time = acceleration == 0 ? displacement/finalVelocity : (finalVelocity - initialVelocity)/acceleration;
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                //time, finalVelocity, displacement
                if(!isEmpty(timeEditText) && !isEmpty(finalVelocityEditText) && !isEmpty(displacementEditText)){
                    time = Double.parseDouble(timeEditText.getText().toString());
                    finalVelocity = Double.parseDouble(finalVelocityEditText.getText().toString());
                    displacement = Double.parseDouble(displacementEditText.getText().toString());
                    // Uses s = (u + v) t / 2, and the next line feeds the new u back into the
                    // displacement formula. Example: t = 2, v = 5, s = 6 gives u = 6 - 5 = 1 and a
                    // = ((6 - 2) × 2) / 4 = 2.
                    initialVelocity = ((displacement * 2)/time) - finalVelocity;
                    acceleration = ((displacement - (initialVelocity * time)) * 2)/pow(time,2);
                    timeEditText.setText(String.valueOf(time));
                    finalVelocityEditText.setText(String.valueOf(finalVelocity));
                    displacementEditText.setText(String.valueOf(displacement));
                    accelerationEditText.setText(String.valueOf(acceleration));
                    initialVelocityEditText.setText(String.valueOf(initialVelocity));
                    return;
                }

                // The ten branches cover every three-field combination, so this message appears
                // only when fewer than three fields hold a parseable number.
                Toast.makeText(getContext(), "Can't calculate. Please input exactly 3 values", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts as the gate for every branch: it returns true when the field's text cannot be parsed as
     * a double, so a field with unparseable text counts as missing input rather than causing an
     * exception.
     */
    private boolean isEmpty(EditText myeditText) {
        // Text that contains only whitespace counts as empty, and so does text that is not a
        // number, such as a lone minus sign or decimal point, so such a field does not take part
        // in any branch.
        try {
            // The parsed value is discarded; the call serves only to test whether the text parses,
            // and a NumberFormatException means the field is treated as empty.
            Double.parseDouble(myeditText.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }
        return myeditText.getText().toString().trim().length() <= 0;
    }

    /**
     * Passes the Uri to the host only while attached; after onDetach the listener is null and the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host that lacks the listener fail as soon as the fragment is
        // attached, not later when the listener would be used.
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
        // Clearing the reference makes onButtonPressed do nothing after detach and drops the
        // reference to the activity.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the showBackIcon call made in onResume's catch block; in dialog mode the host's
        // icon was never changed, so it is left alone.
        if (!isDialog) {
            ((HideShowIconInterface) getActivity()).showHamburgerIcon();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The only callback to the host; it carries just a Uri.
         */
        void onFragmentInteraction(Uri uri);
    }

}
