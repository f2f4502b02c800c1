/*
 * Hosts the PaySo pages in a ViewPager with a PagerTitleStrip above it. prepareControls finds both
 * views in the activity and sets the strip's text to white. applyDefaults gives the strip's text
 * children the Avenir Book typeface and attaches a PaysoFragmentPagerAdapter built on the child
 * fragment manager, so the page fragments are nested in this fragment and owned by it.
 */
package in.parsel.pvr.ui.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.ui.BaseFragment;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.adapters.PaysoFragmentPagerAdapter;

public class PaysoFragment extends BaseFragment implements
        LaunchActivity.EventFire {
    private ViewPager pager;
    private PagerTitleStrip slidingTabLayout;
    private FragmentTabHost tabHost;
    private PaysoFragmentPagerAdapter pagerAdapter;

    public PaysoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payso, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onLocationChange(Location location) {
    }

    @Override
    protected void prepareControls() {
        pager = (ViewPager) getActivity().findViewById(R.id.pager);
        slidingTabLayout = (PagerTitleStrip) getActivity().findViewById(
                R.id.pager_header);
        slidingTabLayout.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void applyDefaults() {
        // Only TextView children are restyled; the strip's other children keep their default look.
        for (int i = 0; i < slidingTabLayout.getChildCount(); i++) {
            View view = slidingTabLayout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(getTypeFace(Font.AVENIR_BOOK));
            }
        }
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created before they are shown.
        pager.setOffscreenPageLimit(0);
        pager.setCurrentItem(0);
        // The adapter is created once and reused if applyDefaults runs again, so the same adapter
        // instance goes back onto the pager.
        if (pagerAdapter == null)
            pagerAdapter = new PaysoFragmentPagerAdapter(
                    getChildFragmentManager(), getActivity());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
