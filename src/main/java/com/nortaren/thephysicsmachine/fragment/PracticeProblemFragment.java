package com.nortaren.thephysicsmachine.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortaren.thephysicsmachine.R;

/**
 * Shows one practice problem and checks the typed answer; a right answer reports its points to
 * the host, a wrong or empty one is told and can be tried again.
 */
public class PracticeProblemFragment extends Fragment {

    private static final String ARG_IMG_ICON = "img_icon";
    private static final String ARG_TEXT = "text";
    private static final String ARG_RESULT = "result";
    private static final String ARG_ANSWER = "answer";

    /**
     * Every right answer earns the same points, however many tries it took.
     */
    private static final int POINTS = 10;

    private String imgIcon;
    private String text;
    private double result;
    private String answer;

    private OnFragmentInteractionListener mListener;

    /**
     * answer is the stored answer, or null when the answer is the computed result.
     */
    public static PracticeProblemFragment newInstance(String img_icon, String text, double result, String answer) {
        PracticeProblemFragment fragment = new PracticeProblemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMG_ICON, img_icon);
        args.putString(ARG_TEXT, text);
        args.putDouble(ARG_RESULT, result);
        args.putString(ARG_ANSWER, answer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imgIcon = getArguments().getString(ARG_IMG_ICON);
            text = getArguments().getString(ARG_TEXT);
            result = getArguments().getDouble(ARG_RESULT);
            answer = getArguments().getString(ARG_ANSWER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_practice_problem, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = view.findViewById(R.id.practiceProblem_iv_image);
        TextView problemText = view.findViewById(R.id.practiceProblem_tv_text);
        EditText answerEditText = view.findViewById(R.id.practiceProblem_et_answer);
        Button submit = view.findViewById(R.id.practiceProblem_b_submit);

        // Decoded as LearnActivity decodes lesson icons; a bare base64 string passes unchanged.
        byte[] bytes = Base64.decode(imgIcon.replace("data:image/png;base64,", ""), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        image.setImageBitmap(bitmap);
        problemText.setText(text);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String guess = answerEditText.getText().toString().trim();
                if (guess.isEmpty()) {
                    Toast.makeText(getContext(), "Please enter an answer", Toast.LENGTH_SHORT).show();
                } else if (isCorrect(guess)) {
                    // Disabled so the same problem cannot be reported twice.
                    submit.setEnabled(false);
                    mListener.onFragmentInteraction(POINTS);
                } else {
                    Toast.makeText(getContext(), "Not quite, try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A stored answer must match ignoring case. A computed result is a double, so a number within
     * 1% of it (or 0.01 of a result near zero) counts, e.g. 2.33 for 7/3.
     */
    private boolean isCorrect(String guess) {
        if (answer != null) {
            return guess.equalsIgnoreCase(answer.trim());
        }
        try {
            double value = Double.parseDouble(guess);
            return Math.abs(value - result) <= Math.max(0.01, Math.abs(result) * 0.01);
        } catch (NumberFormatException e) {
            return false;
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
     * Implemented by PracticeProblemsActivity, which adds the points and shows the next problem.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int earnedPoints);
    }
}
