package com.brilezo.lock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brilezo.lock.bean.InnerFileBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Keeps the inner file, a JSON InnerFileBean in the app's files folder.
 */
public class InnerFileSynService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the inner file. A missing or unreadable file gives an empty bean (scene 0, status 0).
     */
    public static InnerFileBean readInnerFile(Context context) {
        File file = new File(context.getFilesDir(), "innerfile");
        if (file.exists()) {
            try {
                Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                try {
                    InnerFileBean bean = new Gson().fromJson(reader, InnerFileBean.class);
                    if (bean != null) {
                        return bean;
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new InnerFileBean();
    }
}
