/*
 * Feeds a fixed list of fragments to a ViewPager and can swap one page for a different fragment.
 * setUpdateFragmentPosition records the pending swap. Because getItemPosition reports every page
 * as gone, the next notifyDataSetChanged re-instantiates the pages, and instantiateItem performs
 * the swap at that position.
 */
package com.raldara.tytw.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.List;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter{

    private final static String TAG = "MainFragmentPagerAdapter";
    private List<Fragment> fragmentList;
    private int updateFragmentPosition = -1;
    private Fragment updateFragment;
    private FragmentManager fm;

    public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fm = fm;

        fragmentList = list;
    }

    /**
     * fragment must be non-null whenever pos matches a page, since instantiateItem calls isAdded
     * on it.
     */
    public void setUpdateFragmentPosition(int pos, Fragment fragment){
        this.updateFragmentPosition = pos;
        this.updateFragment = fragment;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE forces pages to be rebuilt on each notifyDataSetChanged, which is what
        // lets a pending swap take place.
        return POSITION_NONE;
    }


    @Override
    public int getCount() {
        return fragmentList.size();
    }


    @Override
    public Fragment getItem(int currentPosition) {

        return fragmentList.get(currentPosition);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position){
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        String fragmentTag = fragment.getTag();
        // Swap in the pending replacement fragment under the same tag
        if(position == updateFragmentPosition && ! updateFragment.isAdded()){
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.remove(fragment);
            fragment = updateFragment;
            ft.add(container.getId(),fragment ,fragmentTag);
            ft.attach(fragment);
            ft.commit();
            updateFragmentPosition = -1;
        }
        return fragment;
    }

}
