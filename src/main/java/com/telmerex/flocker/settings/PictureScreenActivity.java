/*
 * Drives a pick-then-fit flow. The system picker returns an image URI, and DecodePictureTask
 * decodes it behind a cancelable dialog. PictureView lets the user rotate and position the image,
 * and save hands the cropped bitmap to SavePictureRunnable on its own thread. progressDialog is
 * shared by both phases, and the worker reports back through onSaved, which touches the dialog
 * only on the UI thread.
 */
package com.telmerex.flocker.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.PictureView;

/**
 * The DIY picture: picks an image, lets the user fit it into the frame, and saves the crop as DIY
 * scene 1.
 */
public class PictureScreenActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This request code matches picker results in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;

	PictureView previewView;
	View confirmLayout;
	View pickLayout;
	private TextView hintView;
	Dialog progressDialog;
	DecodePictureTask pictureTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_screen);
		previewView = (PictureView) findViewById(R.id.preview_view);
		confirmLayout = findViewById(R.id.confirm_layout);
		pickLayout = findViewById(R.id.pick_layout);
		hintView = (TextView) findViewById(R.id.picture_hint);
		findViewById(R.id.picture_pick).setOnClickListener(this);
		findViewById(R.id.picture_rotate).setOnClickListener(this);
		findViewById(R.id.picture_save).setOnClickListener(this);
		// The hint is chosen from confirmLayout's visibility, so this call must come after the
		// views are found.
		updateViews();
		// The picker opens by itself only on a fresh start, not when the activity is recreated
		// from saved state.
		if (savedInstanceState == null) {
			pick();
		}
	}

	private void pick() {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a URI, leaves the screen as it was.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// This dialog can be cancelled, and PictureCancelListener receives the cancellation.
			progressDialog = DialogUtils.showProgressDialog(this, null, getString(R.string.please_wait), true);
			progressDialog.setOnCancelListener(new PictureCancelListener(this));
			pictureTask = new DecodePictureTask(this);
			pictureTask.execute(new Uri[] { data.getData() });
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picture_pick) {
			pick();
		} else if (v.getId() == R.id.picture_rotate) {
			// Each press turns the preview a further 90 degrees.
			previewView.rotate(90);
		} else if (v.getId() == R.id.picture_save) {
			// A null crop means there is nothing to save, so no dialog or thread is started.
			final Bitmap crop = previewView.cropBitmap();
			if (crop != null) {
				progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.diy_saving),
						getString(R.string.please_wait), false);
				new Thread(new SavePictureRunnable(this, crop, crop)).start();
			}
		}
	}

	/** The decode task has dismissed the dialog. */
	void releaseProgressDialog() {
		// This only clears the reference; the dialog itself is already gone.
		progressDialog = null;
	}

	/** The hint follows the step: pick a picture, then fit it. */
	void updateViews() {
		// A visible confirm layout means a picture is loaded and the crop hint applies; otherwise
		// the pick hint is shown.
		hintView.setText(confirmLayout.getVisibility() == View.VISIBLE ? R.string.picture_hint_crop
				: R.string.picture_hint_pick);
	}

	/** Called by SavePictureRunnable's thread once the files and the scene are saved. */
	void onSaved() {
		// onSaved runs on the saving thread, and dialogs may be touched only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes a second call, or a call after the dialog was released, do
				// nothing.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
