/*
 * Shows a fragment whose whole view is one layout resource chosen by the caller. newInstance
 * stores the resource id in the arguments bundle under LAYOUT_ID, and onCreateView reads it back
 * and inflates that layout without attaching it.
 */
package in.parsel.pvr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class QuantunSetUpFragment extends Fragment {

    static final String LAYOUT_ID = "layoutid";

    public static QuantunSetUpFragment newInstance(int layoutResId) {
        QuantunSetUpFragment quantunSetUpFragment = new QuantunSetUpFragment();

        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutResId);
        quantunSetUpFragment.setArguments(args);

        return quantunSetUpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // -1 is returned when the key is absent, which happens when the fragment was not built
        // through newInstance.
        int layoutId = getArguments().getInt(LAYOUT_ID, -1);

        return (ViewGroup) inflater.inflate(layoutId, container, false);
    }
}
