/*
 * Lets the user place a photo under a scene's mask: onCreate resolves the frame and mask paths
 * from "imagepath" and, on a first create only, starts the camera or the gallery; onActivityResult
 * shows a cancelable progress dialog and hands a camera result to SaveImageTask, or a gallery Uri
 * with the frame and mask to LoadMaskBitmapsTask; the done button saves through MaskSaveRunnable
 * only when the mask view reports the mask within bounds.
 */
package com.telmerex.flocker.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.DiyMaskPictureView;

import java.io.File;

/**
 * Makes a face from a photo: the photo (extra "mode" 0 from the camera, 1 from the gallery) is
 * moved under the scene's face mask and frame ("mask.png" and "frame.png" in the folder of extra
 * "imagepath"), and the masked face is saved with the launching extras.
 */
public class DiyMaskActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The request codes also select the picker: extra "mode" 0 picks the camera, any other value
	 * the gallery.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_GALLERY = 1;

	Bundle extras;
	String photoPath;
	String framePath;
	String maskPath;
	String imagePath;
	DiyMaskPictureView maskView;
	View emptyLayout;
	View emptyHint;
	View doneButton;
	View editLayout;
	Dialog progressDialog;
	Bitmap sourceBitmap;
	Bitmap frameBitmap;
	Bitmap maskBitmap;
	/** The mask's drawn scale. */
	float maskOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_mask);
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String dir = extras.getString("imagepath", "");
		// A path not already under Config.rootDir is prefixed with it by plain concatenation, e.g.
		// "/scene1" becomes Config.rootDir + "/scene1".
		if (!dir.startsWith(Config.rootDir)) {
			dir = Config.rootDir + dir;
		}
		framePath = new File(dir, "frame.png").getPath();
		maskPath = new File(dir, "mask.png").getPath();
		maskOption = AppConfig.scaleX;
		maskView = (DiyMaskPictureView) findViewById(R.id.mask_view);
		emptyLayout = findViewById(R.id.empty_layout);
		emptyHint = findViewById(R.id.empty_hint);
		doneButton = findViewById(R.id.mask_done);
		editLayout = findViewById(R.id.edit_layout);
		doneButton.setOnClickListener(this);
		findViewById(R.id.mask_take_photo).setOnClickListener(this);
		findViewById(R.id.mask_choose_photo).setOnClickListener(this);
		// After a recreate, such as on return from the camera, the saved state is non-null and no
		// second picker is launched.
		if (savedInstanceState == null) {
			pickPhoto(extras.getInt("mode") == 0 ? REQUEST_CAMERA : REQUEST_GALLERY);
		}
	}

	private void pickPhoto(int requestCode) {
		if (requestCode == REQUEST_CAMERA) {
			// The millisecond timestamp gives each capture its own file name, and photoPath keeps
			// it for handling the result.
			final File photo = new File(Config.rootDir + "/myImage/" + System.currentTimeMillis() + ".jpg");
			photo.getParentFile().mkdirs();
			photoPath = photo.getPath();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), requestCode);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing; a gallery result also needs a content Uri, while a camera
		// result is accepted without data since the photo was written to photoPath.
		if (resultCode != RESULT_OK || requestCode == REQUEST_GALLERY && (data == null || data.getData() == null)) {
			return;
		}
		progressDialog = DialogUtils.showProgressDialog(this, null, getString(R.string.please_wait), true);
		progressDialog.setOnCancelListener(new DiyMaskCancelListener(this));
		if (requestCode == REQUEST_CAMERA) {
			// A thumbnail in the result is saved by the task; otherwise the photo is at photoPath.
			final boolean thumbnail = data != null && data.getExtras() != null && data.getExtras().get("data") != null;
			new SaveImageTask(this).execute(thumbnail ? data : null);
		} else {
			new LoadMaskBitmapsTask(this).execute(data.getData(), Uri.parse(framePath), Uri.parse(maskPath));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mask_take_photo) {
			pickPhoto(REQUEST_CAMERA);
		} else if (v.getId() == R.id.mask_choose_photo) {
			pickPhoto(REQUEST_GALLERY);
		} else if (v.getId() == R.id.mask_done) {
			if (maskView.isMaskWithinBounds()) {
				// Posting to the view makes the save run after the view's pending work on the UI
				// thread.
				maskView.post(new MaskSaveRunnable(this));
			} else {
				DialogUtils.showToast(this, R.string.do_not_exceeding_striped_area);
			}
		}
	}

	/** The progress dialog has been dismissed. */
	static void clearProgressDialog(DiyMaskActivity activity) {
		activity.progressDialog = null;
	}
}
