/*
 * Shows subscription details, normally as a dialog stretched to the display's full width, and
 * reports checkout taps to a host activity that must implement OnFragmentInteractionListener. The
 * host reference is taken in onAttach and dropped in onDetach. setPaymentText and
 * makeCheckoutVisible let the host change the view after creation. They depend on onViewCreated
 * having already looked up the widgets; called earlier, those fields are still null.
 */
package com.nortaren.thephysicsmachine.fragment.subscription;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.nortaren.thephysicsmachine.R;

public class SubscriptionDetailsFragment extends DialogFragment {
    public static final String TAG = "SubscriptionDialogFragment";
    TextView paymentMethodText;
    Button choosePaymentMethod;
    Button checkout;

    private OnFragmentInteractionListener mListener;

    /**
     * Runs on every resume, so the width is reapplied each time the fragment comes back. As a
     * dialog, the window gets the full display width with a height that wraps its content, e.g.
     * 1080 wide on a 1080×2340 screen. When the fragment is embedded instead, getDialog() returns
     * null and the resulting exception is caught and only logged.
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

            getDialog().getWindow().setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT);
        }
        catch (Exception e){
            Log.i(TAG, "This is not a dialog");

        }
    }

    /**
     * Implemented by the host activity; checkout() is called when the checkout button is tapped.
     */
    public interface OnFragmentInteractionListener{
        void choosePaymentMethod();
        void checkout();
    }

    public static SubscriptionDetailsFragment newInstance() {
        SubscriptionDetailsFragment fragment = new SubscriptionDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subscription_details, container, false);
    }

    /**
     * Attaching to a context that does not implement OnFragmentInteractionListener throws. This
     * lets the checkout handler rely on mListener being set while the fragment is attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;

        }
        else{
            throw new RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paymentMethodText = view.findViewById(R.id.subDetails_tv_paymentMethod);

        checkout  = view.findViewById(R.id.subDetails_b_checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.checkout();
            }
        });
    }

    /**
     * Drops the host reference so the fragment no longer holds the activity after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Valid only after onViewCreated has assigned paymentMethodText.
     */
    public void setPaymentText(String paymentText){
        paymentMethodText.setText(paymentText);
    }

    /**
     * Shows the checkout button and sets the choose-payment button's horizontal bias to 0. That
     * places the button at the start edge of its horizontal constraints instead of wherever its
     * previous bias put it.
     */
    public void makeCheckoutVisible(){
        checkout.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams chooseParams = (ConstraintLayout.LayoutParams)
                choosePaymentMethod.getLayoutParams();
        chooseParams.horizontalBias = 0;
        choosePaymentMethod.setLayoutParams(chooseParams);
        Log.i("SubscriptionDetails","Checkout is visible");
    }
}
