// Stand-in for com.nmaltais.calcdialog.CalcDialog: the same calculator dialog served as
// com.maltaisn.calcdialog.CalcDialog. That dialog hands its value to a target fragment implementing its
// own callback, so show() gives it a headless Relay fragment that passes the value on to the host
// activity's CalcDialogCallback.
package com.nmaltais.calcdialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.math.BigDecimal;

public class CalcDialog extends com.maltaisn.calcdialog.CalcDialog {
    private static final String RELAY_TAG = "calc_dialog_relay";

    public interface CalcDialogCallback {
        void onValueEntered(BigDecimal value);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment relay = manager.findFragmentByTag(RELAY_TAG);
        if (relay == null) {
            relay = new Relay();
            manager.beginTransaction().add(relay, RELAY_TAG).commitNow();
        }
        setTargetFragment(relay, 0);
        super.show(manager, tag);
    }

    public static class Relay extends Fragment implements com.maltaisn.calcdialog.CalcDialog.CalcDialogCallback {
        @Override
        public void onValueEntered(int requestCode, BigDecimal value) {
            if (getActivity() instanceof CalcDialogCallback) {
                ((CalcDialogCallback) getActivity()).onValueEntered(value);
            }
        }
    }
}
