package com.brilezo.lock.net;

import com.brilezo.lock.scene.ApiCallback;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.model.BannerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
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
            if (image.exists() || download(item.getImageUrl(), image)) {
                items.add(item);
            }
        }
        return items;
    }

    static boolean download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            InputStream in = new URL(url).openStream();
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return part.renameTo(target);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }
}
