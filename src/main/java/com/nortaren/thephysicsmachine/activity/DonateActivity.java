/*
 * Hosts the subscription details screen and passes all billing work to static helpers on
 * HomeActivity. onCreate gets a BillingClient from HomeActivity.startBilling, with this activity
 * as the purchase listener. checkout hands that client to HomeActivity.checkout. Purchase updates
 * go to HomeActivity.purchasesUpdated with only the result; the purchase list is not passed on.
 */
package com.nortaren.thephysicsmachine.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.subscription.SubscriptionDetailsFragment;

import java.util.List;

/**
 * Opened from the drawer's Donate item: shows the subscription details with the same checkout as
 * the subscription dialog in HomeActivity.
 */
public class DonateActivity extends AppCompatActivity
        implements SubscriptionDetailsFragment.OnFragmentInteractionListener, PurchasesUpdatedListener {

    /**
     * Set in onCreate, and checkout depends on it being set.
     */
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        billingClient = HomeActivity.startBilling(this, this);
    }

    /**
     * Required by the fragment's listener interface; it does nothing here.
     */
    @Override
    public void choosePaymentMethod() {
    }

    @Override
    public void checkout() {
        HomeActivity.checkout(this, billingClient);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        HomeActivity.purchasesUpdated(this, result);
    }
}
