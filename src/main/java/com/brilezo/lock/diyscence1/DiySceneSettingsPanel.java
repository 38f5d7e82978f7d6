package com.brilezo.lock.diyscence1;

import android.content.Intent;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.control.SceneController;
import com.brilezo.lock.prefs.DiyRms;
import com.telmerex.flocker.R;

/**
 * Toggle list whose rows come from a string array; rows 0 to 3 map to four flags in DiyRms.
 */
public final class DiySceneSettingsPanel extends ItemListScene {
    public DiySceneSettingsPanel(SceneController controller, byte sceneType)
    {
        super(controller, sceneType);
        setTitle(AppConfig.appContext.getString(R.string.diyed_settings_title));
        String[] arrayOfString = AppConfig.appContext.getResources().getStringArray(R.array.diyed_settings_rows);
        int i = arrayOfString.length;
        ListItem[] arrayOfListItem = new ListItem[i];
        for (int j = 0; j < i; ++j)
            arrayOfListItem[j] = new ListItem(this, arrayOfString[j]);
        setItems(arrayOfListItem);
    }

    @Override
    protected final void onItemTap(int position)
    {
        boolean enabled;
        // A tap inverts the row's current check mark.
        if (!getItem(position).isChecked())
            enabled = true;
        else
            enabled = false;
        DiyRms localDiyRms = new DiyRms();
        // Rows past 3 change only their check mark and are not saved.
        switch (position)
        {
        case 0:
            localDiyRms.setPrimaryEnabled(enabled);
            break;
        case 1:
            localDiyRms.setSecondaryEnabled(enabled);
            break;
        case 2:
            localDiyRms.setTertiaryEnabled(enabled);
            break;
        case 3:
            localDiyRms.setQuaternaryEnabled(enabled);
            break;
        default:
            break;
        }
        // Saved and released before the row updates and the change is broadcast.
        localDiyRms.release();
        getItem(position).setChecked(enabled);
        Intent localIntent = new Intent("com.brilezo.lock.diy.scene1.end");
        AppConfig.appContext.sendBroadcast(localIntent);
    }

    @Override
    public final void resume(){
        super.resume();
        if (items != null){
            int i = items.size();
            // Reloads each row from storage on every resume; rows past 3 show as unchecked.
            for (byte b=0;b<i;b++){
                ListItem item = items.get(b);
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
        // Always reports done after switching to scene 5.
        controller.switchTo((byte) 5);
        return true;
    }
}
