/*
 * Supplies the home screen's pager pages from a list of fragments. The list's fragments are
 * templates, not the pages themselves: getItem builds a fresh fragment of the matching type from
 * the template's "studentId" argument. getPageTitle reads the template's "title" argument.
 * getCount uses the list size, so the list sets how many pages exist.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomePageFragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * Templates indexed by page position; entries 0 to 2 must be HomeFragment, HomeFragmentTwo and
     * HomeFragmentThree, and later ones HomeFragment, because the casts below assume that layout.
     */
    List<Fragment> mList;

    public HomePageFragmentPageAdapter(FragmentManager fm, List<Fragment> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int position) {
        // For position 1 the template is cast to HomeFragmentTwo, its "studentId" is read, and
        // HomeFragmentTwo.newInstance gets that id. A template with no arguments yields a page
        // built with "".
        switch (position) {
            case 0:
                HomeFragment homeFragment1 = (HomeFragment) mList.get(position);
                return HomeFragment.newInstance((homeFragment1.getArguments() != null) ? homeFragment1.getArguments().getString("studentId") : "");
            case 1:
                HomeFragmentTwo homeFragmentTwo = (HomeFragmentTwo) mList.get(position);
                return HomeFragmentTwo.newInstance((homeFragmentTwo.getArguments() != null) ? homeFragmentTwo.getArguments().getString("studentId") : "");
            case 2:
                HomeFragmentThree homeFragmentThree = (HomeFragmentThree) mList.get(position);
                return HomeFragmentThree.newInstance((homeFragmentThree.getArguments() != null) ? homeFragmentThree.getArguments().getString("studentId") : "");
            // Positions from 3 onward reuse the HomeFragment path, so a longer list only works if
            // those entries are HomeFragment instances.
            default:
                HomeFragment homeFragment2 = (HomeFragment) mList.get(position);
                return HomeFragment.newInstance((homeFragment2.getArguments() != null) ? homeFragment2.getArguments().getString("studentId") : "");
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each case breaks out when its template has no arguments, which sends control to the
        // empty-title return below.
        switch (position) {
            case 0:
                HomeFragment homeFragment1 = (HomeFragment) mList.get(position);
                if (homeFragment1.getArguments() != null)
                    return homeFragment1.getArguments().getString("title");
                break;
            case 1:
                HomeFragmentTwo homeFragmentTwo = (HomeFragmentTwo) mList.get(position);
                if (homeFragmentTwo.getArguments() != null)
                    return homeFragmentTwo.getArguments().getString("title");
                break;
            case 2:
                HomeFragmentThree homeFragmentThree = (HomeFragmentThree) mList.get(position);
                if (homeFragmentThree.getArguments() != null)
                    return homeFragmentThree.getArguments().getString("title");
                break;
            default:
                HomeFragment homeFragment2 = (HomeFragment) mList.get(position);
                if (homeFragment2.getArguments() != null)
                    return homeFragment2.getArguments().getString("title");
                break;
        }

        // Reached only when the template's arguments are null. A template whose arguments lack
        // "title" instead returns the null that Bundle.getString gives for a missing key.
        return "";
    }
}
