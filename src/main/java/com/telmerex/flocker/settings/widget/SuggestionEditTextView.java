/*
 * EditText that draws a rounded outline under its text, in the dialog_body_bg colour while focused
 * and grey otherwise.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;
import com.telmerex.flocker.R;

public class SuggestionEditTextView extends EditText {
	private Context context;
	private float density = 1;
	float strokeWidth;
	Paint paint;
	RectF rect;

	public SuggestionEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		setTextColor(context.getResources().getColor(R.color.item_value));
		
        paint = new Paint();
        
        strokeWidth = 3 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built once, then set on each draw from the current size and scroll.
        if (rect == null)                                       
        	rect = new RectF();
        // density stays 1, so the stroke is 3 pixels and the corner radius is 10. The scroll
        // offset keeps the outline in place while the text scrolls. Example: width 300 and scrollX
        // 0 give left 3 and right 294.
        rect.set(getScrollX() + strokeWidth, getScrollY() + strokeWidth, 
        					 getWidth() + getScrollX() - (strokeWidth * 2), getHeight() + getScrollY() - (strokeWidth * 2));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        
        if (isFocused())
            paint.setColor(context.getResources().getColor(R.color.dialog_body_bg));
        else
            paint.setColor(Color.GRAY);
        canvas.drawRoundRect(rect, density * 10, density * 10, paint);

        // Called after the outline so the text is drawn on top of it.
        super.onDraw(canvas);
    }
}
