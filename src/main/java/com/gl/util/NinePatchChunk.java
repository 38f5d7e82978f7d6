package com.gl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The stretch ranges of a nine-patch, read from the chunk that the platform keeps with a decoded
 * .9.png (Bitmap.getNinePatchChunk): a flag byte, the x, y and colour counts, two offsets, four
 * paddings, one more offset, then the x divs, y divs and colours as ints in native order.
 */
public final class NinePatchChunk {
	/** Pairs [start, end) of stretchable columns, in bitmap pixels. */
	public int[] xDivs;
	/** Pairs [start, end) of stretchable rows. */
	public int[] yDivs;

	/** Null when the chunk is missing, not serialized, or holds odd or no stretch ranges. */
	public static NinePatchChunk parse(byte[] data) {
		if (data == null || data.length < 32 || data[0] == 0)
			return null;
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		buffer.get();
		NinePatchChunk chunk = new NinePatchChunk();
		chunk.xDivs = new int[buffer.get()];
		chunk.yDivs = new int[buffer.get()];
		int colors = buffer.get();
		if (chunk.xDivs.length == 0 || (chunk.xDivs.length & 1) != 0 || chunk.yDivs.length == 0
				|| (chunk.yDivs.length & 1) != 0 || data.length < 32 + 4 * (chunk.xDivs.length + chunk.yDivs.length + colors))
			return null;
		buffer.position(32);
		for (int i = 0; i < chunk.xDivs.length; i++)
			chunk.xDivs[i] = buffer.getInt();
		for (int i = 0; i < chunk.yDivs.length; i++)
			chunk.yDivs[i] = buffer.getInt();
		return chunk;
	}
}
