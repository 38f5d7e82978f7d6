package com.telmerex.flocker.settings.model;

/**
 * One tile of the DIY scene grid: a saved picture of DIY scene scapeId (type 0), or the tile that
 * adds a new one (type 1).
 */
public final class DiySceneItem {
	public int scapeId;
	/** The picture's file name in the DIY folder. */
	public String scapeName;
	/** The thumbnail's path. */
	public String iconPath;
	public int type;
	/** Whether the scene shows this picture now. */
	public boolean current;
}
