/*
 * Hosts the settings pages in a ViewPager and keeps the selected page, and whether a network
 * notice was shown, across recreation through the saved-state bundle. On a creation with no notice
 * shown yet, it checks connectivity and shows either a network error or a not-on-Wi-Fi message.
 * Each resume asks the scene list loader to retry unless page 2 is showing. Teardown clears the
 * pager's adapter and views, and detach clears the base Fragment's child manager field by
 * reflection.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.function.DialogUtils;

import java.lang.reflect.Field;

/**
 * The main fragment that powers the ViewPager, it stands for the root fragment.
 */
public final class MainPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate and dropped in onDestroy; onCreateView depends on it already existing.
     */
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Set from outside this class; while it is null, refreshContent does nothing.
     */
    SceneListFragment loader;

    /**
     * Starts at 1, so a new fragment opens on the second page; onPageSelected updates it, and
     * saved state restores it.
     */
    private int pageIndex = 1;

    /**
     * Becomes true once either network notice is shown, so a recreated fragment does not show it
     * again.
     */
    private boolean dataNotified;

    public static MainPagerFragment newInstance() {
        return new MainPagerFragment();
    }

    /**
     * Skips the retry while index 2 is selected; e.g. after swiping to page 2, a resume leaves the
     * list alone.
     */
    public final void refreshContent() {
        if (loader != null && this.pageIndex != 2) {
            loader.onRetry();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the two keys written in onSaveInstanceState, so the names must stay in step.
            pageIndex = savedInstanceState.getInt("fragmentIndex");
            dataNotified = savedInstanceState.getBoolean("dataNotified");
        }

        // 首次加载进行网络环境检测.
        if (!dataNotified) {
            ConnectivityManager connManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

                // No active network gives the error dialog; a non-Wi-Fi connection gives a message
                // only when the Wi-Fi-only preference is on. Otherwise dataNotified stays false,
                // and the check runs again on the next creation.
                if (networkInfo == null) {
                    dataNotified = true;
                    DialogUtils.showNetworkError(getActivity());
                } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                        && CachedPreferences.isConnByWifiEnabled(getActivity())) {
                    dataNotified = true;
                    DialogUtils.showMessage(getActivity(), R.string.notify_cannot_access_network);
                }
            }
        }
        // Uses the child fragment manager, so the pages are nested inside this fragment.
        pagerAdapter = new SettingsPagerAdapter(this, getChildFragmentManager());

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container to attach to, no view is built.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.main_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);

        // The tab strip is looked up inside the pager, so the layout must nest it there.
        PagerTabStrip titleStrip = (PagerTabStrip) viewPager.findViewById(R.id.pager_title_strip);
        titleStrip.setTabIndicatorColorResource(R.color.setting_text_title);
        titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        viewPager.setAdapter(pagerAdapter);

        // default position.
        viewPager.setCurrentItem(pageIndex);

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        pagerAdapter = null;
    }

    @Override
    public final void onDestroyView() {
        // Clears the adapter and the pager's child views before the view is destroyed, so the
        // pager holds no pages past this point.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // 清除子FragmentManager的引用
        try {
            // Reads the support Fragment's private child-manager field by reflection; if the field
            // is absent or not accessible, the exception is ignored and nothing changes.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // nothing to do.
        } catch (IllegalAccessException ex) {
            // nothing to do.
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // nothing to do.
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // nothing to do.
    }

    @Override
    public final void onPageSelected(int position) {
        // Kept so refreshContent and onSaveInstanceState see the page now on screen.
        this.pageIndex = position;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 界面恢复时刷新内容
        refreshContent();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentIndex", pageIndex);
        outState.putBoolean("dataNotified", dataNotified);
    }
}
