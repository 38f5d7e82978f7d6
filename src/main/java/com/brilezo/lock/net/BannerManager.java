package com.brilezo.lock.net;

import com.brilezo.lock.scene.ApiCallback;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.model.BannerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the banner list from the catalogue server and keeps each banner's image under the
 * storage root, at the banner's image name. Runs on the caller's (background) thread.
 */
public final class BannerManager {
    private static final BannerManager instance = new BannerManager();

    static final class BannerList {
        List<BannerItem> banners;
    }

    public static BannerManager getInstance() {
        return instance;
    }

    /** The banners of one type whose image is on storage; null when the server gave none. */
    public List<BannerItem> getBanners(int type) {
        final List<BannerItem>[] fetched = new List[1];
        SceneApi.fetchBanners(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                fetched[0] = ((BannerList) result).banners;
            }

            @Override
            public void onFailure(Object result) {
            }

            @Override
            public void onError(Exception error) {
            }
        }, BannerList.class, type);
        if (fetched[0] == null) {
            return null;
        }
        List<BannerItem> items = new ArrayList<BannerItem>();
        for (BannerItem item : fetched[0]) {
            File image = new File(Config.rootDir + item.getImageName());
            if (image.exists() || BitmapImageLoader.download(item.getImageUrl(), image)) {
                items.add(item);
            }
        }
        return items;
    }
}
