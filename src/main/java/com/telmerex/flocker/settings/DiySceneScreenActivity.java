/*
 * Lists the saved DIY pictures of scene 1 in a grid and rebuilds it from the folder on each resume
 * and after each pick. refreshList reads the folder and the scene's current picture. It turns each
 * full picture into an item whose icon is its "s_" thumbnail and appends the add tile last. Taps
 * find their item in sceneList by position, so the list and the adapter must stay in step. A pick
 * saves the picture through ScapeDiyController, broadcasts the change and rebuilds the list.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brilezo.lock.bean.SaveScapeElementBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.adapter.SceneIconAdapter;
import com.telmerex.flocker.settings.model.DiySceneItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pictures saved for DIY scene 1, newest first, and a tile that adds one. A tap uses a
 * picture, a long press offers to delete it; the reminder button sets the scene's reminder.
 */
public class DiySceneScreenActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * Scene id passed to every controller and reminder call here.
	 */
	static final int SCAPE_ID = 1;
	static final String DIY_DIR = "/DockLock_Full/diy/";

	List<DiySceneItem> sceneList = new ArrayList<DiySceneItem>();
	/**
	 * Position of the item a long press is about, set before its delete dialog opens.
	 */
	int selectedPosition;
	SceneIconAdapter adapter;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_scene_screen);
		gridView = (GridView) findViewById(R.id.diy_grid);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		findViewById(R.id.diy_reminder).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here makes a picture added on the picture screen show up on return.
		refreshList();
	}

	/** Rebuilds the grid from the pictures in the DIY folder ("t.jg" with its thumbnail "s_t.jg"). */
	void refreshList() {
		final File dir = AppUtils.getExternalDir(DIY_DIR);
		final SaveScapeElementBean current = ScapeDiyController.getCurPath(this, SCAPE_ID);
		// list() gives null when the folder can't be read; the loop below then runs over an empty
		// array and only the add tile remains.
		final String[] names = dir.list();
		if (names != null) {
			// Reverse name order: "b.jg" comes before "a.jg".
			Arrays.sort(names, Collections.reverseOrder());
		}
		sceneList.clear();
		for (String name : names != null ? names : new String[0]) {
			// Thumbnails start with "s_" and are skipped, so each picture shows once.
			if (name.endsWith(".jg") && !name.startsWith("s_")) {
				final DiySceneItem item = new DiySceneItem();
				item.scapeId = SCAPE_ID;
				item.scapeName = name;
				item.iconPath = new File(dir, "s_" + name).getPath();
				// Marks the item as in use only when its full path equals the scene's saved image
				// path; with no saved image, nothing is marked.
				item.current = current != null && new File(dir, name).getPath().equals(current.getImageFileName());
				sceneList.add(item);
			}
		}
		final DiySceneItem more = new DiySceneItem();
		// Type 1 is the add tile; it is always the last item.
		more.type = 1;
		sceneList.add(more);
		adapter = new SceneIconAdapter(this, sceneList);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final DiySceneItem item = sceneList.get(position);
		if (item.type == 1) {
			startActivity(new Intent(this, PictureScreenActivity.class));
		} else {
			ScapeDiyController.useLocalImg(this, SCAPE_ID, new File(AppUtils.getExternalDir(DIY_DIR), item.scapeName).getPath(),
					item.iconPath, true);
			sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
			// Rebuilding moves the in-use mark to the picture just chosen.
			refreshList();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (sceneList.get(position).type == 1) {
			// The add tile can't be deleted, so the press is left unconsumed.
			return false;
		}
		selectedPosition = position;
		new AlertDialog.Builder(this).setMessage(R.string.diy_scene_delete)
				.setPositiveButton(android.R.string.ok, new DeleteSceneListener(this))
				.setNegativeButton(android.R.string.cancel, null).show();
		return true;
	}

	@Override
	public void onClick(View v) {
		final ReminderPrefs prefs = new ReminderPrefs(getApplicationContext(), SCAPE_ID);
		// The stored mode becomes the dialog's checked index; the prefs are released before the
		// dialog opens.
		final int option = prefs.getMode();
		prefs.release();
		new AlertDialog.Builder(this).setTitle(R.string.diy_scenes_reminder)
				.setSingleChoiceItems(R.array.scene_reminder_modes, option, new ReminderOptionListener(this)).show();
	}
}
