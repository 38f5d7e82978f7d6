package com.gl.node;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Process-wide table of GL resources by key, so sprites that name the same image share one
 * node, and all live textures can be loaded again after the GL context was lost.
 */
public final class ResourceRegistry {
	private static final HashMap<String, GlNode> nodes = new HashMap<String, GlNode>();

	private ResourceRegistry() {
	}

	public static synchronized boolean contains(String key) {
		return nodes.containsKey(key);
	}

	public static synchronized GlNode get(String key) {
		return nodes.get(key);
	}

	public static synchronized void put(String key, GlNode node) {
		nodes.put(key, node);
	}

	/** Files the node under its own name. */
	public static synchronized void register(GlNode node) {
		nodes.put(node.getName(), node);
	}

	/** Reloads every node that still holds something into its texture; called on the GL thread. */
	public static void reload(GL10 gl) {
		// A node filed under two keys is loaded once.
		Set<GlNode> live = Collections.newSetFromMap(new IdentityHashMap<GlNode, Boolean>());
		synchronized (ResourceRegistry.class) {
			live.addAll(nodes.values());
		}
		for (GlNode node : live) {
			if (!node.isEmpty())
				node.draw(gl);
		}
	}
}
