/*
 * Solves the relation one = two × three: given any two of three numeric fields, it computes the
 * third. The field labels arrive as arguments from newInstance, are read in onCreate, and are
 * applied as TextInputLayout hints in onViewCreated, which the fragment lifecycle runs after
 * onCreate. Window sizing on resume and icon restoration on view destruction follow a
 * dialog-versus-embedded scheme, with isDialog carrying the result between them.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

import android.graphics.Point;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;

public class ThreeVariableFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";



    public static String TAG = "ThreeVariableFragment";
    private String mParam1;
    private String mParam2;
    private String mParam3;
    /**
     * Set in onResume and false until then, so onDestroyView treats a view that never resumed as
     * embedded.
     */
    private boolean isDialog;

    /**
     * Each string becomes one field's hint; a null value is stored as is and later passed to
     * setHint.
     */
    public static ThreeVariableFragment newInstance(String param1Value, String param2Value, String param3Value) {
        ThreeVariableFragment fragment = new ThreeVariableFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1Value);
        args.putString(ARG_PARAM2, param2Value);
        args.putString(ARG_PARAM3, param3Value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_three_variable, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText varOne = view.findViewById(R.id.threeVarTool_et_varOne);
        EditText varTwo = view.findViewById(R.id.threeVarTool_et_varTwp);
        EditText varThree = view.findViewById(R.id.threeVarTool_et_varThree);
        Button calculate = view.findViewById(R.id.threeVarTool_b_calculate);

        TextInputLayout oneHint = view.findViewById(R.id.varOneTextInputLayout);
        TextInputLayout twoHint = view.findViewById(R.id.varTwoTextInputLayout);
        TextInputLayout threeHint = view.findViewById(R.id.varThreeTextInputLayout);

        oneHint.setHint(mParam1);
        twoHint.setHint(mParam2);
        threeHint.setHint(mParam3);

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairs are tried in the order varOne+varTwo, varOne+varThree, varTwo+varThree.
                // The first pair holding two numbers wins and overwrites the third field even if
                // it was filled. Example: one=10, two=4 gives three=2.5, and two=0 gives infinity
                // or NaN under double division rather than an exception.
                if(!isEmpty(varOne) && !isEmpty(varTwo) ){
                    double three,two,one;
                    one = Double.parseDouble(varOne.getText().toString());
                    two = Double.parseDouble(varTwo.getText().toString());
                    three = one/two;

                    varOne.setText(String.valueOf(one));
                    varTwo.setText(String.valueOf(two));
                    varThree.setText(String.valueOf(three));
                }

                else if(!isEmpty(varOne) && !isEmpty(varThree)){
                    double two,three,one;
                    one = Double.parseDouble(varOne.getText().toString());
                    three = Double.parseDouble(varThree.getText().toString());
                    two = one/three;

                    varOne.setText(String.valueOf(one));
                    varTwo.setText(String.valueOf(two));
                    varThree.setText(String.valueOf(three));
                }

                else if(!isEmpty(varTwo) && !isEmpty(varThree)){
                    double two,three,one;
                    two = Double.parseDouble(varTwo.getText().toString());
                    three = Double.parseDouble(varThree.getText().toString());
                    one = two*three;

                    varOne.setText(String.valueOf(one));
                    varTwo.setText(String.valueOf(two));
                    varThree.setText(String.valueOf(three));
                }

                else{
                    Toast.makeText(getContext(),"Can't calculate. Please input exactly 2 values",Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * In dialog mode the window takes the full display width and 75% of the display height.
     * Without a dialog, the thrown exception switches to the embedded path, which casts the host
     * activity to HideShowIconInterface to show the back icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            int height = (int) (size.y * 0.75);
            getDialog().getWindow().setLayout(width,height);
            isDialog = true;
        }
        catch (Exception e){
            Log.i(TAG, "This is not a dialog");
            HideShowIconInterface callback = (HideShowIconInterface) getActivity();
            callback.showBackIcon();
            isDialog = false;

        }
    }

    /**
     * Whitespace-only text counts as empty, and so does text that is not a number, such as a lone
     * minus sign or decimal point.
     */
    private boolean isEmpty(EditText editText){
        try {
            Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }
        return editText.getText().toString().trim().length() <= 0;
    }

    /**
     * Restores the hamburger icon only when onResume took the embedded path or never ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!isDialog) {
            HideShowIconInterface callback = (HideShowIconInterface) getActivity();
            callback.showHamburgerIcon();
        }
    }
}
