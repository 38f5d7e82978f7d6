/*
 * Shows a checkbox list of DIY scene settings whose row titles come from a string array. The first
 * four rows map, in order, to the DiyRms primary, secondary, tertiary and quaternary enabled
 * flags. Tapping a row flips it, writes the flag and broadcasts "com.brilezo.lock.diy.scene1.end".
 * resume reloads each row's check state from DiyRms. Rows after the fourth store nothing and show
 * unchecked after resume.
 */
package com.brilezo.lock.diyscence1;

import android.content.Intent;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.control.SceneController;
import com.brilezo.lock.prefs.DiyRms;
import com.telmerex.flocker.R;

public final class DiySceneSettingsPanel extends ItemListScene {
    public DiySceneSettingsPanel(SceneController controller, byte sceneType)
    {
        super(controller, sceneType);
        setTitle(AppConfig.appContext.getString(R.string.diyed_settings_title));
        String[] rows = AppConfig.appContext.getResources().getStringArray(R.array.diyed_settings_rows);
        int count = rows.length;
        ListItem[] listItems = new ListItem[count];
        for (int j = 0; j < count; ++j)
            listItems[j] = new ListItem(this, rows[j]);
        setItems(listItems);
    }

    @Override
    protected final void onItemTap(int position)
    {
        // The new value is the opposite of the row's current check state.
        boolean enabled;
        if (!getItem(position).isChecked())
            enabled = true;
        else
            enabled = false;
        DiyRms rms = new DiyRms();
        switch (position)
        {
        case 0:
            rms.setPrimaryEnabled(enabled);
            break;
        case 1:
            rms.setSecondaryEnabled(enabled);
            break;
        case 2:
            rms.setTertiaryEnabled(enabled);
            break;
        case 3:
            rms.setQuaternaryEnabled(enabled);
            break;
        default:
            break;
        }
        // Released right after the write; the row's check mark is updated only after that.
        rms.release();
        getItem(position).setChecked(enabled);
        AppConfig.appContext.sendBroadcast(new Intent("com.brilezo.lock.diy.scene1.end"));
    }

    @Override
    public final void resume(){
        super.resume();
        if (items != null){
            int count = items.size();
            // Each row opens and releases its own DiyRms to read its flag.
            for (byte b=0;b<count;b++){
                ListItem item = items.get(b);
                // Rows with no matching flag keep false.
                boolean result = false;
                DiyRms rms = new DiyRms();
                switch (b){
                    case 0:{
                        result = rms.isPrimaryEnabled();
                        break;
                    }
                    case 1:{
                        result = rms.isSecondaryEnabled();
                        break;
                    }
                    case 2:{
                        result = rms.isTertiaryEnabled();
                        break;
                    }
                    case 3:{
                        result = rms.isQuaternaryEnabled();
                        break;
                    }
                }
                rms.release();
                item.setChecked(result);
            }
        }
    }

    @Override
    protected final void onItemSwipe(int position)
    {
    }

    @Override
    public final void onPause(){
        super.onPause();
    }

    @Override
    public final boolean isDone(){
        // Always returns true after switching the controller to scene 5.
        controller.switchTo((byte) 5);
        return true;
    }
}
