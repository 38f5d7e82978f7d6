package com.gl.draw;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.gl.ninepatch.BitmapSprite;
import com.gl.node.ResourceRegistry;

/**
 * Renders text to a bitmap and uploads it as an OpenGL texture.
 */
public final class TextTexture {
  // Turns on anti-aliasing and bitmap filtering when drawing the text
  protected static DrawFilter antialiasFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private Bitmap bitmap;
  private BitmapSprite texture;
  private int width;
  private int height;
  private boolean hidden = false;

  /**
   * Initializes a TextTexture with an empty string.
   */
  public TextTexture() {
  }

  /**
   * Initializes a TextTexture with white text drawn over the specified background color.
   * The text is always rendered with anti-aliasing.
   * 
   * @param text The text to render.
   * @param backgroundColor The color that fills the bitmap behind the text.
   * @param fontSize the size of the font.
   */
  public TextTexture(String text, int backgroundColor, float fontSize) {
    try {
      Paint fontPaint = new Paint();
      fontPaint.setColor(0xFFFFFFFF);
      fontPaint.setTextSize(fontSize);

      int textHeight;
      int textWidth;

      // Adding 2.5 before truncating pads the size: a line height of 18.3 gives 20.
      textHeight = (int) (getLineHeight(fontPaint) + 2.5f);
      this.height = textHeight;

      textWidth = (int) (fontPaint.measureText(text) + 2.5f);
      this.width = textWidth;

      Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      fontPaint.setAntiAlias(true);
      Align alignType = fontPaint.getTextAlign();
      fontPaint.setTextAlign(Align.LEFT);

      // Find x and y coords
      float textX = 0.25f;
      // Centers the line vertically in the bitmap, then moves down to its baseline.
      float textY = (textHeight - getLineHeight(fontPaint)) / 2 + getBaseline(fontPaint);
      if (alignType == Align.CENTER) {
        textX = ((width - fontPaint.measureText(text)) / 2);
      } else if (alignType == Align.RIGHT) {
        textX = width - fontPaint.measureText(text) - 0.5f;
      }

      Canvas buffCanvas = new Canvas(buffer);
      buffCanvas.setDrawFilter(antialiasFilter);
      buffCanvas.drawColor(backgroundColor);
      buffCanvas.drawText(text, textX, textY, fontPaint);
      fontPaint.setTextAlign(alignType);
      bitmap = buffer;
    } catch (Exception e) {
      bitmap = null;
    }
  }

  /**
   * Initializes a TextTexture with a single line of text rendered with the {@link Paint} properties supplied.
   * 
   * @param text
   *            The text to render.
   * @param paint
   *            The text Paint properties.
   */
  public TextTexture(String text, Paint paint) {
    try {
      bitmap = renderSingleLine(text, paint);
    } catch (Exception e) {
      bitmap = null;
    }
  }

  /**
   * Initializes a TextTexture with a multi-line text. Lines wider than the maxWidth supplied
   * are wrapped.
   * 
   * @param text text to display
   * @param paint The text Paint properties.
   * @param maxWidth the text wrap width in pixels
   */
  public TextTexture(String text, Paint paint, float maxWidth) {
    try {
      bitmap = renderMultiline(text, paint, maxWidth);
    } catch (Exception e) {
      bitmap = null;
    }
  }

  private static float getLineHeight(Paint paint) {
    FontMetrics fm = paint.getFontMetrics();
    // Full line height; ascent is negative, so both parts add.
    return fm.descent - fm.ascent;
  }

  private Bitmap renderMultiline(String text, Paint paint, float maxWidth) {
    int textHeight;
    int textWidth;

    int lineHeight = (int) (getLineHeight(paint) + 1.5f);

    // Split the text into lines that fit within maxWidth
    String[] broken = wrapLines(text, maxWidth, paint);
    int nLines = broken.length;
    if (nLines <= 1) {
      textWidth = (int) (paint.measureText(text) + 1.5f);
    } else {
      // With several lines, the bitmap is as wide as the wrap width, not the widest line.
      textWidth = (int) (maxWidth + 1.5f);
    }

    // Each line gets one extra pixel, and the padding below is half of that total: 3 lines of
    // height 20 give a 63-pixel bitmap with padding 1.
    textHeight = lineHeight * nLines + nLines;
    this.height = textHeight;
    this.width = textWidth;

    Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    Align alignType = paint.getTextAlign();
    // The caller's alignment is applied by computing textX by hand and drawing left-aligned.
    // Alignment is restored afterwards, but anti-aliasing and bitmap filtering stay on in the
    // caller's paint.
    paint.setTextAlign(Align.LEFT);

    // Find x and y coords
    float textX;
    int padding = (textHeight - lineHeight * nLines) / 2;
    float textY = padding + getBaseline(paint);
    Canvas buffCanvas = new Canvas(buffer);
    buffCanvas.setDrawFilter(antialiasFilter);

    // Draw the text
    textX = 0.5f; // default left
    for (byte i = 0; i < nLines; i++) {
      if (alignType == Align.CENTER) {
        textX = (width - paint.measureText(broken[i])) / 2;
      } else  {
        if (alignType == Align.RIGHT) {
          textX = width - paint.measureText(broken[i]) - 0.5f;
        }
      } 
      buffCanvas.drawText(broken[i], textX, textY, paint);
      // Lines advance by lineHeight only; the extra pixels end up as the top and bottom margin.
      textY += lineHeight;
    }
    paint.setTextAlign(alignType);
    return buffer;
  }

  private void uploadTexture(GL10 gl) {
    if (bitmap != null) {
      this.texture = new BitmapSprite();
      this.texture.init();
      this.texture.setBitmap(this.bitmap);
      ResourceRegistry.put(texture.getName(), texture);
      this.texture.markLoaded();
      this.texture.refreshTexture(gl);
      // The bitmap is dropped after upload, and draw only uploads while texture is null.
      bitmap = null;
    } else {
      // With no bitmap, any earlier texture is released, so the draw methods find texture null and
      // return.
      if (this.texture != null) {
        this.texture.release();
        this.texture = null;
      }
    }
  }

  private static String[] wrapLines(String text, float maxWidth, Paint paint) {
    String[] buff = null;

    try {
      // Any unusable input yields a single empty line instead of an empty array.
      if (maxWidth <= 0 || text == null || text.equals("") || paint == null) {
        buff = new String[] { "" };
        return buff;
      }

      ArrayList<String> wrapped = new ArrayList<String>(6);
      int length = text.length();
      int start = 0;
      int end = 0;

      while (start < length && end <= length) {
        // At a newline, a segment that fits is emitted and the newline is skipped. A segment that
        // doesn't fit is cut one character short, and the scan resumes from that character.
        if (start >= 0 && end < length && text.charAt(end) == '\n') {
          if (paint.measureText(text.substring(start, end)) <= maxWidth) {
            wrapped.add(text.substring(start, end));
            start = end + 1;
          } else {
            wrapped.add(text.substring(start, end - 1));
            start = --end;
          }
        } else {
          // Wrapping works per character, not per word. Once start..end is wider than maxWidth,
          // the line ends before the last character, and that character starts the next line.
          // "abcd" with room for two characters gives "ab" and "cd".
          if (start >= 0 && paint.measureText(text.substring(start, end)) > maxWidth) {
            wrapped.add(text.substring(start, end - 1));
            start = end - 1;
          }
        }
        end++;
      }
      if (start < length) {
        wrapped.add(text.substring(start, length));
      }

      buff = new String[wrapped.size()];
      wrapped.toArray(buff);
      wrapped.clear();
    } catch (Exception e) {
      // Returning null makes renderMultiline throw, and the constructor then leaves bitmap null.
      e.printStackTrace();
      buff = null;
    }
    return buff;
  }

  private static float getBaseline(Paint paint) {
    FontMetrics fm = paint.getFontMetrics();
    // FontMetrics.ascent is negative, so this is the distance from the top of the line to the
    // baseline, plus the leading.
    return fm.leading - fm.ascent;
  }

  private Bitmap renderSingleLine(String text, Paint paint) {
    int textHeight;
    int textWidth;
    float margin = 0.5f;
    textHeight = (int) (getLineHeight(paint) + 1.5f);
    this.height = textHeight;

    textWidth = (int) (paint.measureText(text) + 1.5f);
    this.width = textWidth;

    Bitmap buffer = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);

    paint.setAntiAlias(true);
    Align alignType = paint.getTextAlign();
    paint.setTextAlign(Align.LEFT);

    // Find x and y coords
    float textX = 0;
    float textY = (textHeight - getLineHeight(paint)) / 2 + getBaseline(paint);

    if (alignType == Align.CENTER) {
      textX = (width - paint.measureText(text)) / 2;
    } else if (alignType == Align.RIGHT) {
      // margin is a half pixel on the aligned edge; left-aligned text starts at 0.5.
      textX = width - paint.measureText(text) - margin;
    } else {
      textX = margin;
    }

    Canvas buffCanvas = new Canvas(buffer);
    buffCanvas.setDrawFilter(antialiasFilter);
    buffCanvas.drawText(text, textX, textY, paint);
    paint.setTextAlign(alignType);
    return buffer;
  }

  /**
   * Gets the width of the rendered bitmap.
   * 
   * @return the width (in pixels)
   */
  public final int getWidth() {
    return this.width;
  }

  /**
   * Renders a single line of text using the specified text color and font face.
   * 
   * @param text
   *            The text to render.
   * @param paint
   *            The text Paint properties.
   */
  public final void setText(String text, Paint paint) {
    bitmap = renderSingleLine(text, paint);
    // A texture drawn earlier holds the old text; dropping it makes the next draw upload the new bitmap.
    if (this.texture != null) {
      this.texture.release();
      this.texture = null;
    }
  }


  public final void setOutlinedText(final String str, final Paint strokePaint, final int strokeColor, final int fillColor ) {
    // adjust the values temporarily
    final Align alignType = strokePaint.getTextAlign();
    final int origColor = strokePaint.getColor();
    
    float margin = 0.5f;
    
    height = (int) (getLineHeight(strokePaint) + 1.5f);
    width  = (int) (  strokePaint.measureText(str) + 1.5f);

    // create the bitmap to draw onto
    final Bitmap buf = Bitmap.createBitmap( width, height, Config.ARGB_8888 );
    
    strokePaint.setAntiAlias(true);
    strokePaint.setTextAlign(Align.LEFT);

    // Find x and y coordinates to start drawing the text
    float textX = margin;
    float textY = (( height - getLineHeight(strokePaint) ) / 2) + getBaseline(strokePaint);
    
    if (alignType == Align.CENTER) {
      textX = (width - strokePaint.measureText(str)) / 2;
    }
    else if (alignType == Align.RIGHT) {
      textX = width - strokePaint.measureText(str) - margin;
    }
    
    

    // set up the canvas to draw onto the texture (bitmap)
    final Canvas canvas = new Canvas(buf);
    canvas.setDrawFilter(antialiasFilter);

    // An empty string still gets a blank bitmap one pixel wide.
    if (!TextUtils.isEmpty(str)) {
      strokePaint.setColor(strokeColor);
      
      // Eight copies offset by one pixel in each direction, drawn in the stroke color, form a
      // one-pixel outline. The fill-colored text is drawn last, on top.
      canvas.drawText(str, textX - 1, textY - 1, strokePaint);
      canvas.drawText(str, textX - 1, textY + 1, strokePaint);
      canvas.drawText(str, textX + 1, textY - 1, strokePaint);
      canvas.drawText(str, textX + 1, textY + 1, strokePaint);
      canvas.drawText(str, textX - 1, textY, strokePaint);
      canvas.drawText(str, textX + 1, textY, strokePaint);
      canvas.drawText(str, textX, textY - 1, strokePaint);
      canvas.drawText(str, textX, textY + 1, strokePaint);

      strokePaint.setColor(fillColor);
      canvas.drawText(str, textX, textY, strokePaint);
    }
    strokePaint.setTextAlign(alignType);
    // Alignment and color are restored, but anti-aliasing stays on in the caller's paint.
    strokePaint.setColor(origColor);

    bitmap = buf;
    if (this.texture != null) {
      this.texture.release();
      this.texture = null;
    }
  }

  /** Draws the text at the specified x, y position. Calling this method after calling recycle()
   * will have no effect.
   * 
   * @param gl OpenGL context
   * @param screen screen information
   * @param x x coordinate
   * @param y y coordinate
   */
  public final void draw(GL10 gl, GLSurfaceConfig screen, float x, float y) {
    if (this.hidden) {
      return;
    }

    // Upload the texture if necessary
    if (this.texture == null) {
      uploadTexture(gl);
      if (this.texture == null) {
        return;
      }
    }

    // Draw the sprite
    screen.drawTexture(gl, this.texture.getTextureId(), x, y, this.width, this.height, 33, 1);
  }

  /** Draws the text at the specified x, y position with the size multiplied by scale. Calling this method
   * after calling recycle() will have no effect.
   * 
   * @param gl OpenGL context
   * @param screen screen information
   * @param x x coordinate
   * @param y y coordinate
   * @param scale The scale to multiply the width and height by
   * @param alpha the opacity passed on to the screen when drawing
   */
  public final void drawScaled(GL10 gl, GLSurfaceConfig screen, float x, float y, float scale, float alpha) {
    if (this.hidden) {
      return;
    }

    // Draw the sprite
    if (this.texture == null) {
      uploadTexture(gl);
      if (this.texture == null) {
        return;
      }
    }
    // Only this method scales width and height; 6 fills the alignment position.
    screen.drawTexture(gl, this.texture.getTextureId(), x, y, this.width * scale, this.height * scale, 6, alpha);
  }

  /** Draws the text directly at the specified screen coordinates using the specified alignment.
   * 
   * @param gl OpenGL context
   * @param screen screen information
   * @param x x coordinate
   * @param y y coordinate
   * @param alignType
   *            The alignment of the anchor point of the text bitmap relative to its bounding rectangle.
   * @param alpha the opacity passed on to the screen when drawing
   */
  public final void drawAt(GL10 gl, GLSurfaceConfig screen, float x, float y, int alignType, float alpha) {
    // Exit if the sprite is hidden
    if (this.hidden) {
      return;
    }

    // Draw the sprite
    if (this.texture == null) {
      uploadTexture(gl);
      if (this.texture == null) {
        return;
      }
    }

    screen.drawTexture(gl, this.texture.getTextureId(), x, y, this.width, this.height, alignType, alpha);
  }

  /**
   * Gets the Height of the rendered bitmap.
   * 
   * @return the height (in pixels).
   */
  public final int getHeight() {
    return this.height;
  }

  /**
   * Recycles the bitmap and OpenGL texture associated with this TextTexture and sets both references to null.
   * Drawing this TextTexture after recycle() has been called has no effect.
   */
  public final void recycle() {
    if (this.bitmap != null && !this.bitmap.isRecycled()) {
      bitmap.recycle();
    }
    this.bitmap = null;
    // hidden is never cleared, so a recycled instance never draws again, even after setText.
    this.hidden = true; // prevent drawing the texture if any
    if (this.texture != null) {
      this.texture.release();
    }
    this.texture = null;
  }
}
