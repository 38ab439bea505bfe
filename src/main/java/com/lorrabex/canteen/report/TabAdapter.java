/*
 * Feeds a pager from two parallel lists held by reference: fragment i is page i, and title i is
 * its tab label. The page count comes from the title list, so that list must not be longer than
 * the fragment list.
 */
package com.lorrabex.canteen.report;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

// Tab帮助类
public class TabAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    List<Fragment> list_fragment;
    List<String> list_title;

    public TabAdapter(FragmentManager fragmentManager,
                      List<Fragment> list_fragment, List<String> list_title) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.list_fragment = list_fragment;
        this.list_title = list_title;
    }

    /**
     * Builds a transaction that hides every fragment in the list before returning the requested
     * one.
     */
    @Override
    public Fragment getItem(int position) {
        // 默认隐藏所有Fragment
        hideFragments(fragmentManager.beginTransaction());
        // 返回需要显示的Fragment
        return list_fragment.get(position);
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        for (Fragment fragment : list_fragment) {
            fragmentTransaction.hide(fragment);
        }
    }

    @Override
    public int getCount() {
        return list_title.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the list; for example, 3 titles and position 4 give
        // title 1. An empty title list makes it throw ArithmeticException.
        return list_title.get(position % list_title.size());
    }
}
