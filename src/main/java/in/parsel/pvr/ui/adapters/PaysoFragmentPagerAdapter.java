package in.parsel.pvr.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.parsel.pvr.ui.fragment.PaysoCheckStatusFragment;
import in.parsel.pvr.ui.fragment.PaysoDepositFragment;

/**
 * Supplies the two tabs of a pager: a deposit page at position 0 and a check-status page at
 * position 1.
 */
public class PaysoFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] { "DEPOSIT", "CHECK STATUS" };
    private Context context;

    public PaysoFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // A new fragment is created each time the pager asks for this position.
            case 0: return PaysoDepositFragment.newInstance();
            case 1: return PaysoCheckStatusFragment.newInstance();
            default: return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
