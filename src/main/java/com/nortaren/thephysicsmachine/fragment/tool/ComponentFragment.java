/*
 * Vector component calculator: from any two of magnitude, angle in degrees, vertical component and
 * horizontal component, it fills in the other two. It uses vertical = m·sin(a) and horizontal =
 * m·cos(a), with the angle measured from the horizontal. The calculate button runs a chain of
 * checks in a fixed priority order, and isEmpty decides which fields count as given. onResume
 * sizes the window in dialog mode or else asks the host activity for a back icon, and isDialog
 * records which case applied so that onDestroyView restores the hamburger icon only for the
 * embedded case.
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

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;

public class ComponentFragment extends DialogFragment {

    public static String TAG = "ComponentFragment";

    /**
     * Set in onResume and false until then, so a view destroyed before the first resume is treated
     * as embedded.
     */
    private boolean isDialog;

    /**
     * In dialog mode the window takes the full display width and 75% of its height, e.g. 1080×2340
     * gives 1080×1755. When embedded, getDialog() is null and the call throws; the catch then
     * handles the non-dialog case, which needs the host activity to implement
     * HideShowIconInterface.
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

    public static ComponentFragment newInstance() {
        ComponentFragment fragment = new ComponentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_component, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText magnitude = view.findViewById(R.id.componentTool_et_magnitude);
        EditText angle = view.findViewById(R.id.componentTool_et_angle);
        EditText vertical = view.findViewById(R.id.componentTool_et_vertical);
        EditText horizontal = view.findViewById(R.id.componentTool_et_horizontal);
        Button calculate = view.findViewById(R.id.componentTool_b_calculate);
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double m,a,i,j;

                // Branches are tried in this order, and the first pair whose fields both parse
                // wins. With three or four fields filled, that earlier pair is kept and the
                // remaining fields are overwritten. Example: m=10, a=30 gives vertical ≈ 5.0 and
                // horizontal ≈ 8.66.
                if(!(isEmpty(magnitude)) && !(isEmpty(angle)) ){
                    m = Double.parseDouble(magnitude.getText().toString());
                    a = Double.parseDouble(angle.getText().toString());
                    i = m*Math.sin(Math.PI*a/180);
                    j = m*Math.cos(Math.PI*a/180);

                    // Writing the values back rewrites the inputs in Java double form, e.g. "5"
                    // becomes "5.0".
                    magnitude.setText(String.valueOf(m));
                    angle.setText(String.valueOf(a));
                    vertical.setText(String.valueOf(i));
                    horizontal.setText(String.valueOf(j));
                }

                else if(!(isEmpty(magnitude)) && !(isEmpty(horizontal))){
                    m = Double.parseDouble(magnitude.getText().toString());
                    j = Double.parseDouble(horizontal.getText().toString());
                    a = Math.acos(j/m)*180/Math.PI;
                    i = m *Math.sin(Math.PI*a/180);

                    magnitude.setText(String.valueOf(m));
                    angle.setText(String.valueOf(a));
                    vertical.setText(String.valueOf(i));
                    horizontal.setText(String.valueOf(j));

                }

                else if(!(isEmpty(magnitude)) && !(isEmpty(vertical))){
                    m = Double.parseDouble(magnitude.getText().toString());
                    i = Double.parseDouble(vertical.getText().toString());
                    a = Math.asin(i/m)*180/Math.PI;
                    j = m*Math.cos(Math.PI*a/180);

                    magnitude.setText(String.valueOf(m));
                    angle.setText(String.valueOf(a));
                    vertical.setText(String.valueOf(i));
                    horizontal.setText(String.valueOf(j));
                }

                else if(!(isEmpty(horizontal)) && !(isEmpty(vertical))){
                    j = Double.parseDouble(horizontal.getText().toString());
                    i = Double.parseDouble(vertical.getText().toString());
                    // atan2 yields an angle from -180 to 180 degrees in the vector's quadrant; for
                    // example j=3, i=4 gives about 53.13 and m=5, and j=-3, i=4 about 126.87.
                    a = Math.atan2(i, j)*180/Math.PI;
                    m = Math.sqrt(Math.pow(j,2) + Math.pow(i,2));

                    magnitude.setText(String.valueOf(m));
                    angle.setText(String.valueOf(a));
                    vertical.setText(String.valueOf(i));
                    horizontal.setText(String.valueOf(j));
                }

                else if(!(isEmpty(angle)) && !(isEmpty(vertical))){
                    a = Double.parseDouble(angle.getText().toString());
                    i = Double.parseDouble(vertical.getText().toString());
                    m = i/Math.sin(Math.PI*a/180);
                    j = m*Math.cos(Math.PI*a/180);

                    magnitude.setText(String.valueOf(m));
                    angle.setText(String.valueOf(a));
                    vertical.setText(String.valueOf(i));
                    horizontal.setText(String.valueOf(j));
                }

                else if(!(isEmpty(angle)) && !(isEmpty(horizontal))){
                    a = Double.parseDouble(angle.getText().toString());
                    j = Double.parseDouble(horizontal.getText().toString());
                    m = j/Math.cos(Math.PI*a/180);
                    i = m*Math.sin(Math.PI*a/180);

                    magnitude.setText(String.valueOf(m));
                    angle.setText(String.valueOf(a));
                    vertical.setText(String.valueOf(i));
                    horizontal.setText(String.valueOf(j));
                }

                else{
                    Toast.makeText(getContext(),"Can't calculate. Please input exactly 2 values",Toast.LENGTH_SHORT).show();
                }
            }
        });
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
     * Undoes the back icon shown by onResume's embedded path; in dialog mode the activity's icon
     * was never changed.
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
