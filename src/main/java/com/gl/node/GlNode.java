package com.gl.node;

import javax.microedition.khronos.opengles.GL10;

/**
 * A named GL resource kept in the ResourceRegistry. It counts the extra holders taken with
 * retain() (holderCount), and binds its texture on the render thread the first time it is drawn.
 */
public class GlNode {
	private String name;
	private int holders;
	private boolean empty = true;
	private boolean loaded;
	private boolean internal;
	private boolean bound;
	private boolean binding;

	public GlNode(String name) {
		this.name = name;
	}

	/** A new or copied node starts unbound. */
	public void init() {
		bound = false;
		binding = false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Number of extra holders, one for each retain(). */
	public int holderCount() {
		return holders;
	}

	public void setHolderCount(int n) {
		holders = n;
	}

	/** Drops one holder. */
	public void dropHolder() {
		if (holders > 0)
			holders--;
	}

	/** One more holder shares this node; each is balanced by a release(). */
	public void retain() {
		holders++;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/** A node that holds nothing any more must be loaded again before it is shared. */
	public boolean isRecycled() {
		return isEmpty();
	}

	public void release() {
		if (holders > 0) {
			holders--;
		} else {
			empty = true;
		}
	}

	public void markLoaded() {
		loaded = true;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public boolean isBound() {
		return bound;
	}

	public boolean isBinding() {
		return binding;
	}

	public void upload(GL10 gl) {
		if (!bound && !binding)
			bind(gl, true);
	}

	/**
	 * Gives the node a new texture id on the render thread and lets the subclass fill it (from its
	 * bitmap, or by loading its image again by name once the bitmap was released after loading).
	 */
	public void bind(GL10 gl, boolean smooth) {
		binding = true;
		try {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			attachTexture(gl, ids[0]);
			bound = !isEmpty();
		} finally {
			binding = false;
		}
	}

	/** Takes the texture id that bind() made; the base node has nothing to put in it. */
	protected void attachTexture(GL10 gl, int textureId) {
	}

	/** Loads the node again into its existing texture, after the GL context lost it. */
	public void draw(GL10 gl) {
	}
}
