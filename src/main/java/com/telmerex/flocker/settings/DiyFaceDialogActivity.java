/*
 * Shows a two-group choice dialog, for the lock icon and the unlock icon, through
 * DialogUtils.showChoiceDialog. The data goes into the launch Bundle: child messages and an icon
 * id, and, when deffiles and deftexts are both present, one image path and one text per file.
 * Cancelling the dialog finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.LoadingDialog;

public class DiyFaceDialogActivity extends BaseSettingActivity implements DialogInterface.OnCancelListener {
	LoadingDialog dialog;
	Bundle bundle;
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launch extras are written into directly, so the activity must be started with
		// extras.
		bundle=getIntent().getExtras();
		
		DiyFaceChildClickListener childClickListener =new DiyFaceChildClickListener(this);
		DiyFaceDialogClickListener dialogClickListener = new DiyFaceDialogClickListener(this);
		
		String[] groupTitles ={
				getString(R.string.face_title_lock_icon),
				getString(R.string.face_title_unlock_icon),
			};
		Drawable[] groupIcons ={	
				getResources().getDrawable(R.drawable.ico_diy_title_icon),
				getResources().getDrawable(R.drawable.ico_diy_title_text),
			};
		CharSequence[] chirldsMsg ={
				getString(R.string.face_msg2),
			};
		bundle.putCharSequenceArray("groupMsg", chirldsMsg);
		int[] child1ImageIds=new int[]{
				R.drawable.bg_diy_face_icon,
			};
		bundle.putSerializable("groupIcon", child1ImageIds);
		
		String[] fontsFiles=bundle.getStringArray("deffiles");
		String[] values=bundle.getStringArray("deftexts");
		String path=bundle.getString("imagepath");
		if (fontsFiles !=null && values !=null) {
			// Both rows are sized by deffiles, and deftexts is read at the same indexes, so it
			// needs at least as many entries.
			CharSequence[][] child2ImagePaths =new CharSequence[1][fontsFiles.length];
			CharSequence[][] chirdTexts = new CharSequence[1][fontsFiles.length];
			for (int i = 0; i < fontsFiles.length; i++) {
				// Each path is imagepath plus the file name, prefixed with Config.rootDir unless
				// already under it; imagepath "/x/" and file "a.png" give rootDir + "/x/a.png".
				String imagePath = path + fontsFiles[i];
				if (imagePath != null && !imagePath.startsWith(Config.rootDir)) {
					imagePath = Config.rootDir+imagePath;
				}
				
				child2ImagePaths[0][i] = imagePath;
				chirdTexts[0][i] = values[i];
			}
			bundle.putSerializable("chirdMsg", chirdTexts);
			bundle.putSerializable("chirdIconPath", child2ImagePaths);
		} 
		
		// The cancel listener goes on the dialog that showChoiceDialog returns, so cancelling
		// closes this activity.
		DialogUtils.showChoiceDialog(this, getString(R.string.face_title),groupTitles, groupIcons, bundle, dialogClickListener, childClickListener).setOnCancelListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog !=null) {
			dialog.dismiss();
			dialog=null;
		}
	}
}
