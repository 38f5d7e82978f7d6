/*
 * Supplies three scene tabs to a pager, each a SceneListFragment built for its position, titled
 * recommended, all scenes and categories. When a page becomes primary for a new position, the
 * adapter stores that fragment as owner.loader and starts or stops the banner switcher on page 1.
 * It also registers an observer on pages 0 and 1, and calls onRetry so the tab refreshes stale
 * data.
 */
package com.telmerex.flocker.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import com.telmerex.flocker.R;

final class SettingsPagerAdapter extends FragmentPagerAdapter {
    /**
     * -1 matches no position, so the first setPrimaryItem call always runs its setup.
     */
    int currentPosition = -1;
    final MainPagerFragment owner;

    SettingsPagerAdapter(MainPagerFragment owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }

    @Override
    public void destroyItem( final ViewGroup container,  final int position,  final Object object) {
            super.destroyItem(container, position, object);
            // Besides the base class detach, the fragment is removed from the child fragment
            // manager, allowing state loss so the commit does not throw after state is saved.
            owner.getChildFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
            // Detach the removed fragment from its parent
            try {
                // Clears the support Fragment's private mParentFragment by reflection; if the
                // field is absent or inaccessible, nothing happens.
                Field parent = Fragment.class.getDeclaredField("mParentFragment");
                parent.setAccessible(true);
                parent.set(object, null);
            } catch (NoSuchFieldException e) {
                // ignored
            } catch (IllegalAccessException e) {
                // ignored
            }
        }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        return SceneListFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = owner.getActivity().getString(R.string.tab_recommended);
                break;
            case 1:
                title = owner.getActivity().getString(R.string.tab_all_scenes);
                break;
            case 2:
                title = owner.getActivity().getString(R.string.tab_categories);
                break;
        }
        return title;
    }

    @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Repeated calls for the same position are skipped, so onRetry runs once per page
            // change and not on every call.
            if (currentPosition != position) {
                currentPosition = position;
                owner.loader = (SceneListFragment) object;
                if (owner.loader != null) {
                    if (position == 1) {
                        if (owner.loader.imageSwitcher != null) {
                            if (owner.loader.imageSwitcher.isShown()) {
                                owner.loader.imageSwitcher.startSwitching();
                            } else {
                                owner.loader.imageSwitcher.stopSwitching();
                            }
                        }
                    }
                    if (position != 2) {
                        owner.loader.registerObserver();
                    }
                    owner.loader.onRetry();
                }
            }
        }
}
