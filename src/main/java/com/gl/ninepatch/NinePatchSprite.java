/*
 * Draws a nine-patch bitmap as textured quads built from the stretch ranges in its nine-patch
 * chunk. setBitmap parses the chunk, sizes every quad array and fills all texture coordinates;
 * layoutVertices must run afterwards and fills matching positions for a target rectangle, scaling
 * only the stretchable ranges. Tile quads draw the fixed pieces at natural size and stretch quads
 * draw the bands that grow, and each vertex array is filled in the same order as its texcoord
 * array, so tileVertices pairs with tileTexCoords and stretchVertices with stretchTexCoords. When
 * the bitmap was recycled after upload, draw decodes it again from resourceId.
 */
package com.gl.ninepatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import com.gl.util.NinePatchChunk;
import com.brilezo.lock.config.AppConfig;

import javax.microedition.khronos.opengles.GL10;

//混淆类
public final class NinePatchSprite extends BitmapSprite {
	
	/**
	 * Start and end pixel offsets of each x stretch range in turn, e.g. {4,10}; stretchXCount is
	 * half the length.
	 */
	private int[] stretchX;
	private int[] stretchY;
	private int stretchXCount;
	private int stretchYCount;
	
	/**
	 * Public for rendering code: stretchXCount*3 band quads first, then per y range one left quad
	 * plus one per x range; one range per axis gives 2*(1+1)+3 = 7 quads of 8 floats.
	 */
	public float[][] stretchVertices;
	public float[][] stretchTexCoords;
	
	/**
	 * One quad per grid cell, row by row; one range per axis gives a 2x2 grid whose four quads are
	 * the corners.
	 */
	public float[][] tileVertices;
	public float[][] tileTexCoords;
	
	/**
	 * columns and rows are one more than the range counts: the fixed pieces around and between
	 * ranges.
	 */
	private int columns;
	private int rows;
	
	/**
	 * draw decodes the bitmap again from this resource once it is recycled.
	 */
	private int resourceId;

	private boolean ninePatch;
	public NinePatchSprite(String name, int resId) {
		super(name);
		this.resourceId = resId;
	}
	
	/**
	 * The total stretchable length. xDivs {4,10} on a 20 px bitmap gives stretchWidth 6.
	 */
	private float stretchWidth;
	/**
	 * Same sum as stretchWidth, over the y ranges.
	 */
	private float stretchHeight;

	// fills a quad with texture coordinates normalized to the bitmap size
	private void fillQuadUv(final float[] vertices, float tx, float ty, final float tw, final float th) {
		// Divides pixels by the bitmap size: on a 20 px wide bitmap, tx 4 and tw 6 give u from 0.2
		// to 0.5. Corners follow fillQuad's order, so each texcoord lines up with its vertex.
		float uw = 1.0f / getBitmapWidth();
		float uh = 1.0f / getBitmapHeight();
		float u1 = tx * uw;
		float v1 = ty * uh;
		float u2 = u1 + uw * tw;
		float v2 = v1 + uh * th;
		
		vertices[0] = u1;
		vertices[1] = v2;
		vertices[2] = u2;
		vertices[3] = v2;
		vertices[4] = u1;
		vertices[5] = v1;
		vertices[6] = u2;
		vertices[7] = v1;
	}
	
	/**
	 * Writes x,y pairs for (tx,ty+th), (tx+tw,ty+th), (tx,ty), (tx+tw,ty).
	 */
	private static void fillQuad(float[] vertices, float tx, float ty, float tw, float th) {
		vertices[0] = tx;
		vertices[1] = ty + th;
		vertices[2] = tx + tw;
		vertices[3] = ty + th;
		vertices[4] = tx;
		vertices[5] = ty;
		vertices[6] = tx + tw;
		vertices[7] = ty;
	}
	
	/**
	 * Only valid after setBitmap found a nine-patch with at least one range on each axis;
	 * stretchWidth 0 would divide by zero. Bitmap 20 wide, stretchWidth 6, width 50: widthScale =
	 * (50-14)/6 = 6, so the 6 px range spans 36 px.
	 */
	public final void layoutVertices(float left, float top, float width, float height) {
		// One factor for every range, so the spare width is shared in proportion to each range's
		// length.
		float widthScale;
		{
			widthScale = (width - (getBitmapWidth() - stretchWidth)) / stretchWidth;
		}
		
		float heightScale;
		{
			heightScale = (height - (getBitmapHeight() - stretchHeight)) / stretchHeight;
		}

		float h, w, vw, vh;
		int vIdx = 0;
		float tx = 0, ty = top;
		// Each cell is drawn at its fixed size and the cursor then skips the scaled range after
		// it; here vw and h are the drawn size, w and vh the advance. Width 50, bitmap 20, xDivs
		// {4,10}: column 0 draws 4 px and advances 4+36=40, column 1 draws 10 px at 40, ending at
		// 50.
		for (int r = 0; r < rows; r++) {
			if (r == 0) {
				h = stretchY[0];
				vh = h + (stretchY[1] - stretchY[0]) * heightScale;
			} else if (r == rows - 1) {
				h = getBitmapHeight() - stretchY[r * 2 - 1];
				vh = h;
			} else {
				h = stretchY[r << 1] - stretchY[(r << 1) - 1];
				vh = h + (stretchY[(r << 1) + 1] - stretchY[r << 1])
						* heightScale;
			}

			tx = left;
			for (int c = 0; c < columns; c++) {
				if (c == 0) {
					vw = stretchX[0];
					w = vw + (stretchX[(c << 1) + 1] - stretchX[c << 1])
							* widthScale;
				} else if (c == columns - 1) {
					vw = getBitmapWidth() - stretchX[c * 2 - 1];
					w = vw;
				} else {
					vw = stretchX[c << 1] - stretchX[(c << 1) - 1];
					w = vw + (stretchX[(c << 1) + 1] - stretchX[c << 1])
							* widthScale;
				}
				fillQuad(tileVertices[vIdx], tx, ty, vw, h);
				tx += w;
				vIdx++;

			}
			ty += vh;
		}

		// Each horizontal range gets three quads: the top band, the middle, and the bottom band.
		// The middle height is whatever remains after the two fixed bands.
		vIdx = 0;
		// The band pass starts at the left edge of the first x range.
		tx = left + stretchX[0];
		
		final float vHeight = stretchY[0];
		final float bottomHeight = getBitmapHeight() - stretchY[stretchY.length - 1];
		// Height 50 on a 20 px tall bitmap with yDivs {4,10}: 50-4-10 = 36.
		final float middleHeight = height - vHeight - bottomHeight;
		
		float vWidth = 0;
		for (int c = 0; c < stretchXCount; c++) {
			vWidth = (stretchX[(c << 1) + 1] - stretchX[c << 1]) * widthScale;
			float right;
			if (c >= 0 && c < stretchXCount - 1) {
				right = stretchX[(c << 1) + 2] - stretchX[(c << 1) + 1];
			} else {
				right = 0;
			}

			fillQuad(stretchVertices[vIdx++], tx, top, vWidth, vHeight);
			fillQuad(stretchVertices[vIdx++], tx, top + vHeight, vWidth, middleHeight);
			fillQuad(stretchVertices[vIdx++], tx, top + vHeight + middleHeight, vWidth, bottomHeight);

			// Moves past the scaled range and the fixed gap to the next range; after the last
			// range the gap is 0.
			tx += right + vWidth;

		}

		ty = top + stretchY[0];

		float hh;
		// Per y range: a left-edge quad of width stretchX[0], then for each x range the fixed
		// piece to its right, placed after the scaled range that the middle band already covers.
		for (int r = 0; r < stretchYCount; r++) {
			hh = (stretchY[(r << 1) + 1] - stretchY[r << 1]) * heightScale;

			float lw = stretchX[0];
			fillQuad(stretchVertices[vIdx++], left, ty, lw, hh);

			tx = left + lw;

			for (int c = 0; c < stretchXCount; c++) {
				vWidth = (stretchX[(c << 1) + 1] - stretchX[c << 1]) * widthScale;
				float right;
				if (c < stretchXCount - 1) {
					right = stretchX[(c << 1) + 2] - stretchX[(c << 1) + 1];
				} else {
					// After the last x range the fixed piece runs to the bitmap's right edge.
					right = getBitmapWidth() - stretchX[c * 2 + 1];
				}
				fillQuad(stretchVertices[vIdx], tx + vWidth, ty, right, hh);
				vIdx++;
				tx += vWidth + right;
			}

			vh = 0;
			if (r < stretchYCount - 1)
				vh = stretchY[(r << 1) + 2] - stretchY[(r << 1) + 1];
			else
				vh = 0;
			// Advances by the scaled range plus the fixed gap to the next y range, 0 after the
			// last.
			ty += hh + vh;
		}
	}
	
	@Override
	public final void setBitmap(Bitmap bitmap) {
		// A null bitmap changes nothing, keeping the previous bitmap and arrays.
		if(bitmap != null) {
			super.setBitmap(bitmap);
			final byte[] chunk = bitmap.getNinePatchChunk();
			// Without a valid chunk ninePatch turns false and arrays from an earlier bitmap stay
			// as they were.
			ninePatch = NinePatch.isNinePatchChunk(chunk);
			NinePatchChunk npChunk = NinePatchChunk.parse(chunk);
			ninePatch = ninePatch && npChunk != null;
			if (ninePatch) {
				stretchX = npChunk.xDivs;
				stretchY = npChunk.yDivs;
				stretchXCount = npChunk.xDivs.length / 2;
				stretchYCount = npChunk.yDivs.length / 2;

				stretchVertices = new float[stretchYCount * (stretchXCount + 1)
						+ stretchXCount * 3][8];
				stretchTexCoords = new float[stretchVertices.length][8];

				columns = stretchXCount + 1;
				rows = stretchYCount + 1;

				tileVertices = new float[columns * rows][8];
				tileTexCoords = new float[tileVertices.length][8];
			
				float x;
				float y;
				float w, h, tw, th;
				x = y = 0;
				int vIdx = 0;
				
				stretchWidth = 0;
				short i = 0;
				for(i=0; i<npChunk.xDivs.length; i+=2) {
					stretchWidth += (float)(npChunk.xDivs[i + 1] - npChunk.xDivs[i]);
				}
				stretchHeight = 0;
				for(i=0; i<npChunk.yDivs.length; i+=2) {
					stretchHeight += (float)(npChunk.yDivs[i + 1] - npChunk.yDivs[i]);
				}
				
				// Each cell samples its fixed piece; x and y then skip the unscaled stretch range
				// after it (tw, th), which is 0 on the last column or row.
				for (int r = 0; r < rows; r++) {
					if (r == 0) {
						h = (float) stretchY[0];
						th = (float) (stretchY[r + 1] - stretchY[r]);
					} else if (r == rows - 1) {
						h = (float) (getBitmapHeight() - stretchY[r * 2 - 1]);
						th = 0;
					} else {
						h = (float) (stretchY[r << 1] - stretchY[(r << 1) - 1]);
						th = (float) (stretchY[(r << 1) + 1] - stretchY[r << 1]);
					}

					x = 0;
					for (int c = 0; c < columns; c++) {
						if (c == 0) {
							w = (float) stretchX[0];
							tw = (float) (stretchX[(c << 1) + 1] - stretchX[c << 1]);
						} else if (c == columns - 1) {
							w = (float) (getBitmapWidth() - stretchX[c * 2 - 1]);
							tw = 0;
						} else {
							w = (float) (stretchX[c << 1] - stretchX[(c << 1) - 1]);
							tw = (float) (stretchX[(c << 1) + 1] - stretchX[c << 1]);
						}

						fillQuadUv(tileTexCoords[vIdx], x, y, w, h);
						vIdx++;
						x += w + tw;

					}
					y += h + th;
				}
				
				vIdx = 0;
				x = stretchX[0];
				y = 0;
				
				// Pixel height of the fixed band above the first y range.
				int hHeight = stretchY[0];
				// The middle texcoord spans from the first to the last y div, matching middleHeight in
				// layoutVertices.
				h = stretchY[stretchY.length - 1] - stretchY[0];
				int bottomHeight = getBitmapHeight() - stretchY[stretchY.length - 1];
				
				float tHeight = 0;
				
				w = tw = 0;
				for (int c = 0; c < stretchXCount; c++) {
					w = (float) (stretchX[(c << 1) + 1] - stretchX[c << 1]);
					if (c < stretchXCount - 1) {
						tw = (float) (stretchX[(c << 1) + 2] - stretchX[(c << 1) + 1]);
					} else {
						tw = 0;
					}

					// Three texcoords per x range, in the same top, middle and bottom order that
					// layoutVertices uses for positions.
					fillQuadUv(stretchTexCoords[vIdx++], x, y, w, hHeight);
					fillQuadUv(stretchTexCoords[vIdx++], x, y + hHeight, w, h);
					fillQuadUv(stretchTexCoords[vIdx++], x, y + hHeight + h, w, bottomHeight);

					x += w + tw;

				}
				y = hHeight;

				for (int r = 0; r < stretchYCount; r++) {
					tHeight = (float) (stretchY[(r << 1) + 1] - stretchY[r << 1]);

					float lw = (float) stretchX[0];
					// Left-edge piece for this y range, matching the left quad in layoutVertices.
					fillQuadUv(stretchTexCoords[vIdx++], 0, y, lw, tHeight);

					x = 0 + lw;

					for (int c = 0; c < stretchXCount; c++) {
						w = (float) (stretchX[(c << 1) + 1] - stretchX[c << 1]);
						if (c < stretchXCount - 1) {
							tw = (float) (stretchX[(c << 1) + 2] - stretchX[(c << 1) + 1]);
						} else {
							// After the last x range the right piece reaches the bitmap edge.
							tw = (getBitmapWidth() - stretchX[c * 2 + 1]);
						}
						fillQuadUv(stretchTexCoords[vIdx++], x + w, y, tw,
								tHeight);
						x += w + tw;
					}

					h = 0;
					if (r < stretchYCount - 1)
						h = stretchY[(r << 1) + 2] - stretchY[(r << 1) + 1];
					else
						h = 0;
					y += tHeight + h;
				}
			}
		}
	}


	/**
	 * A missing bitmap is decoded again from resourceId, which rebuilds the texture coordinates;
	 * the positions that layoutVertices filled are kept. It is then recycled after upload unless
	 * locked.
	 */
	@Override
	public final void draw(GL10 gl) {
		// Nothing is drawn before a texture id is assigned.
		if(getTextureId() != -1) {
			if(!isBitmapMissing()) {
				super.refreshTexture(gl);
			} else {
				// setBitmap replaces these arrays with new zeroed ones, so the laid-out arrays are
				// held here and put back; if layoutVertices never ran, the new arrays stay.
				float[][] laidOutStretch = stretchVertices, laidOutTiles = tileVertices;
				setBitmap(BitmapFactory.decodeResource(AppConfig.appContext.getResources(), resourceId));
				if (laidOutStretch != null) {
					stretchVertices = laidOutStretch;
					tileVertices = laidOutTiles;
				}
				// Recycles the decoded bitmap after upload only when unlocked.
				uploadToTexture(gl, getTextureId(), !isBitmapLocked());
			}
		}
	}
	
	@Override
	public final void refreshTexture(GL10 gl) {
		super.refreshTexture(gl);
	}
	
	@Override
	public final void release() {
		// The arrays come back only through a later setBitmap.
		super.release();
		stretchVertices = null;
		stretchTexCoords = null;
		tileVertices = null;
		tileTexCoords = null;
	}
	
	/**
	 * True only after setBitmap received a bitmap with a chunk that parses; layoutVertices depends
	 * on the arrays that case fills.
	 */
	public final boolean isNinePatch() {
		return ninePatch;
	}
	
	@Override
	public final void dropAllHolders() {
		super.dropAllHolders();
	}

}
