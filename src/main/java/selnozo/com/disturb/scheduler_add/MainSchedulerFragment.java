/*
 * Builds the same two-page time and location pager as a fragment, with tabs that show icons as
 * well as titles. The pages live inside this fragment's view, so they are managed by its child
 * fragment manager. onCreateView inflates the layout, attaches the adapter, builds the tabs from
 * it, then sets their icons and links tab and page selection both ways.
 */
package selnozo.com.disturb.scheduler_add;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selnozo.com.disturb.R;

public class MainSchedulerFragment extends Fragment {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private int[] tabIcons = {
            R.drawable.ic_scheduler_24dp,
            R.drawable.ic_location_on_black_24dp
    };

    TabLayout tabLayout;

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static MainSchedulerFragment newInstance() {
        Bundle args = new Bundle();
        MainSchedulerFragment fragment = new MainSchedulerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This must run after setupWithViewPager, which clears and recreates the tabs. Before that
     * call, getTabAt(0) and getTabAt(1) would not return these tabs, and icons set on earlier tabs
     * would be lost.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scheduler_main, container, false);
        // The child fragment manager is used because the two page fragments are nested inside this
        // fragment rather than in the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = view.findViewById(R.id.scheduler_viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // TabLayout for Setting Two Fragments
        tabLayout = view.findViewById(R.id.scheduler_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        setupTabIcons();

        // Page swipes update the selected tab, and tab taps move the pager, keeping both in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        FloatingActionButton floatingActionButton = view.findViewById(R.id.schedulerfab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        return view;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return TimeScheduler.newInstance();
            } else {
                return LocationScheduler.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Time";
            } else {
                return "Location";
            }
        }
    }


}
