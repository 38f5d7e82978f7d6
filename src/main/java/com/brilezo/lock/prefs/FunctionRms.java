/*
 * Tracks nine on/off switches in one store and reads each through a static int key. They are
 * written all at once by saveAll, or one by one by markFlag between beginEdit and endEdit. The
 * constructor rewrites the shared static keys to the same values each time, so every instance uses
 * one layout. Getters default to true when nothing is stored.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class FunctionRms {
	private static int keyBase;
	private static int keyEighth;
	private static int keyFifth;
	private static int keyFirst;
	private static int keyFourth;
	/**
	 * keyNinth is final and stays 1010, outside the remap, so after construction it sits just
	 * below keyEighth at 1011.
	 */
	private static final int keyNinth;
	private static int keySecond;
	private static int keySeventh;
	private static int keySixth;
	private static int keyThird;

	private KeyValueStore store = null;
	/**
	 * Non-null only between beginEdit and endEdit; markFlag writes through it directly.
	 */
	private SharedPreferences.Editor editor;

	static {
		keyFirst = 1000;
		keySecond = 1001;
		keyThird = 1002;
		keyFourth = 1003;
		keyFifth = 1004;
		keySixth = 1005;
		keySeventh = 1006;
		keyEighth = 1007;
		keyBase = 1000;
		keyNinth = 1010;
	}

	public FunctionRms(Context context) {
		store = new KeyValueStore(context, "qig@WFunction_2.44");
		// The shared static keys are remapped relative to keyBase on every construction.
		keyFirst = keyBase + 5;
		keySecond = keyBase + 6;
		keyThird = keyBase + 3;
		keyFourth = keyBase + 1;
		keyFifth = keyBase + 4;
		keySixth = keyBase + 2;
		keySeventh = keyBase + 7;
		keyEighth = keyBase + 11;
	}

	/**
	 * Must come before markFlag, which writes through the editor field; that field is null before
	 * this runs and again after endEdit.
	 */
	public final void beginEdit() {
		editor = store.edit();
	}

	public final void endEdit() {
		if (editor != null) {
			editor.commit();
		}
		editor = null;
	}

	/**
	 * Writes keyBase + key, so key 5 writes the string key "1005", the number keyFirst holds after
	 * construction.
	 */
	public final void markFlag(int key) {
		editor.putBoolean(String.valueOf(keyBase + key), true);
	}

	/**
	 * The parameter order is first, second, fourth, sixth, seventh, third, fifth, ninth, eighth,
	 * which differs from the getters. All nine values go through a fresh editor and one commit,
	 * independent of the beginEdit editor.
	 */
	public final void saveAll(boolean first, boolean second, boolean fourth, boolean sixth,
			boolean seventh, boolean third, boolean fifth, boolean ninth, boolean eighth) {
		SharedPreferences.Editor editor = store.edit();
		editor.putBoolean(String.valueOf(keyFirst), first);
		editor.putBoolean(String.valueOf(keyFourth), fourth);
		editor.putBoolean(String.valueOf(keySixth), sixth);
		editor.putBoolean(String.valueOf(keySeventh), seventh);
		editor.putBoolean(String.valueOf(keyThird), third);
		editor.putBoolean(String.valueOf(keyFifth), fifth);
		editor.putBoolean(String.valueOf(keySecond), second);
		editor.putBoolean(String.valueOf(keyNinth), ninth);
		editor.putBoolean(String.valueOf(keyEighth), eighth);
		editor.commit();
	}

	public final boolean isEighthEnabled() {
		return store.getBoolean(keyEighth, true);
	}

	public final boolean isNinthEnabled() {
		return store.getBoolean(keyNinth, true);
	}

	public final boolean isFirstEnabled() {
		return store.getBoolean(keyFirst, true);
	}

	public final boolean isFifthEnabled() {
		return store.getBoolean(keyFifth, true);
	}

	public final boolean isFourthEnabled() {
		return store.getBoolean(keyFourth, true);
	}

	public final boolean isThirdEnabled() {
		return store.getBoolean(keyThird, true);
	}

	public final boolean isSeventhEnabled() {
		return store.getBoolean(keySeventh, true);
	}

	public final boolean isSixthEnabled() {
		return store.getBoolean(keySixth, true);
	}

	public final boolean isSecondEnabled() {
		return store.getBoolean(keySecond, true);
	}

	public final void release() {
		if (store != null) {
			store.close();
		}
		store = null;
	}
}
