package com.gl.draw;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.TextUtils;

import javax.microedition.khronos.opengles.GL10;

/** Renders text using a TextTexture and caches the last text rendered. */
@SuppressLint("WrongCall")
public final class TextLabel {
  private TextTexture textTexture = null;
  private String text = null;

  private void clearText() {
    this.text = null;
    if (this.textTexture != null) {
      // A recycled TextTexture never draws again, so a fresh one is always built for new text.
      this.textTexture.recycle();
      this.textTexture = null;
    }
  }

  /**
   * Gets the width of the rendered bitmap.
   *
   * @return the width (in pixels)
   */
  public final int getWidth() {
    // With no texture, the size reads as 0.
    return this.textTexture == null ? 0 : this.textTexture.getWidth();
  }
  
  /** Renders white text over the specified background color with the specified font size.
   * 
   * @param text
   *   The text to render.
   * @param backgroundColor
   *   The color that fills the bitmap behind the text.
   * @param fontSize
   *   The size of the font.
   */
  public final void setTextWithColor( String text, int backgroundColor, float fontSize ) {
    if ( TextUtils.isEmpty( text ) ) {
      clearText();
    }
    else if ( !text.equals( this.text ) ) {
      clearText();
      this.text = text;
      this.textTexture = new TextTexture( text, backgroundColor, fontSize );
    }
  }
  
  /** Renders a single line of text using the specified text color and font face.
   * 
   * @param text
   *   The text to render.
   * @param paint
   *   The text Paint properties.
   */
  public final void setTextWithPaint(String text, Paint paint) {
    if (TextUtils.isEmpty(text)) {
      clearText();
    } else if (!text.equals(this.text)) {
      clearText();
      this.text = text;
      this.textTexture = new TextTexture(text, paint);
    }
  }

  /** Renders a single line of text, ellipsized as necessary to fit within the maximum width specified.
   * @param text
   *   The text to render.
   * @param paint
   *   The text Paint properties.
   * @param maxWidth
   *   The maximum width (in pixels) the line of text may occupy.
   */
  public final void setTextEllipsized(String text, Paint paint, float maxWidth) {
    if (TextUtils.isEmpty(text)) {
      clearText();
    } else if (!text.equals(this.text)) {
      clearText();
      // The cache holds the full text, so repeating the same input skips the ellipsizing.
      this.text = text;

      if (paint.measureText(text) > maxWidth) {
        String ellipsis = "...";
        float testWidth =  maxWidth - paint.measureText(ellipsis);
        StringBuffer correctedTextBuffer = new StringBuffer();
        float textWidth = 0;
        int position = 0;
        char[] textArray = text.toCharArray();
        // The character that crosses the budget is still appended, so the result can exceed
        // maxWidth by up to one character. With maxWidth 100, "..." 12 wide and 10-pixel
        // characters, nine characters are kept, for a total width of 102. If maxWidth is narrower
        // than the ellipsis, only "..." remains.
        while ( textWidth < testWidth && position < textArray.length ) {
          textWidth += paint.measureText(textArray, position, 1);
          correctedTextBuffer.append( textArray[ position++ ]);
        }

        correctedTextBuffer.append(ellipsis);
        text = correctedTextBuffer.toString();
      }
      this.textTexture = new TextTexture( text, paint);
    }
  }

  /** Renders a single line of text using the specified text, paint object, and whether or not the text is outlined.
   * @param text
   *   The text to render.
   * @param fillPaint
   *   The properties of the interior of the text.
   * @param outlinePaint
   *   The properties of the outline of the text.
   * @param outlined
   *   If true, the text will be drawn using an additional set of Paint properties for the outline of the text.
   */
  public final void setTextStyled( final String text, final Paint fillPaint, final Paint outlinePaint, final boolean outlined ) {
    // Toggling outlined with the same text does not rebuild, since only the text is compared.
    if ( outlined ) {
      // Only the outlined path rejects null paints; the plain path passes fillPaint straight on.
      if ( TextUtils.isEmpty( text ) || fillPaint == null || outlinePaint == null ) {
        clearText();
      }
      else if ( !text.equals( this.text ) ) {
        clearText();
        this.text = text;
        this.textTexture = new TextTexture();
        // fillPaint is the paint drawn with; outlinePaint only supplies the stroke color.
        this.textTexture.setOutlinedText( text, fillPaint, outlinePaint.getColor(), fillPaint.getColor() );
      }
    }
    else {
      this.setTextWithPaint( text, fillPaint );
    }
  }

  /** Draws the text at the specified x, y position using alignment 0. Calling this method after
   * calling recycle() will have no effect. Calls {@link #drawAnchored}
   * @param gl
   *   OpenGL state.
   * @param screen
   *   Reference to the GL screen currently in use.
   * @param x
   *   The x value to draw the text at.
   * @param y
   *   The y value to draw the text at.
   */
  public final void draw(GL10 gl, GLSurfaceConfig screen, float x, float y) {
    this.drawAnchored(gl, screen, x, y, 0);
  }

  /** Draws the text directly at the specified screen coordinates using the specified alignment. Calling this method after
   * calling recycle() will have no effect. Calls {@link #drawAt}
   * 
   * @param gl OpenGL context
   * @param screen screen information
   * @param x The X-position at which to draw the text bitmap.
   * @param y The Y-position at which to draw the text bitmap.
   * @param anchor
   *            The alignment of the anchor point of the text bitmap relative to its bounding rectangle.
   */
  public final void drawAnchored(GL10 gl, GLSurfaceConfig screen, float x, float y, int anchor) {
    // 1 is passed as the alpha, fully opaque.
    this.drawAt(gl, screen, x, y, anchor, 1);
  }

  /** Draws the text at the specified screen coordinates using the specified alignment and alpha. Calling this method
   * after calling recycle() will have no effect.
   * 
   * @param gl OpenGL context
   * @param screen screen information
   * @param x The X-position at which to draw the text bitmap.
   * @param y The Y-position at which to draw the text bitmap.
   * @param anchor
   *            The alignment of the anchor point of the text bitmap relative to its bounding rectangle.
   * @param alpha the opacity passed on to the screen when drawing
   */
  public final void drawAt(GL10 gl, GLSurfaceConfig screen, float x, float y, int anchor, float alpha) {
    if (this.textTexture != null) {
      // Draws at full size through drawAt, passing anchor and alpha straight on.
      this.textTexture.drawAt(gl, screen, x, y, anchor, alpha);
    }
  }

  /**
   * Gets the Height of the rendered bitmap.
   *
   * @return
   *   The height (in pixels).
   */
  public final int getHeight() {
    return this.textTexture == null ? 0 : this.textTexture.getHeight();
  }

  /** Renders a multi-line string of text with the specified paint properties. Text is wrapped using the width in pixels provided.
   * @param text
   *   The text to render.
   * @param paint
   *   The text Paint properties. 
   * @param maxWidth
   *   The maximum width (in pixels) of any line of text.
   */
  public final void setTextWrapped(String text, Paint paint, float maxWidth) {
    if (TextUtils.isEmpty(text)) {
      clearText();
    } else if (!text.equals(this.text)) {
      clearText();
      this.text = text;
      this.textTexture = new TextTexture( text, paint, maxWidth);
    }
  }

  /**
   * Resets the text label. Releases the texture memory associated with it and clears the cached text value.
   */
  public final void reset() {
    // Same effect as clearText().
    this.text = null;

    if (this.textTexture != null) {
      this.textTexture.recycle();
      this.textTexture = null;
    }
  }
}
