/*
 * Sizes a dialog's ListView to fit its rows: one row's height times the item count plus padding,
 * capped at the screen height less the dialog_end_height dimension.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;

public class DialogChoiceListView extends ListView {

	public DialogChoiceListView(Context context) {
		this(context, null);
	}

	public DialogChoiceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		// An unspecified height makes the list measure its padding, its first row and both fading
		// edges, so this leaves the first row's height, or 0 with no items. For example, 8 px
		// paddings, 48 px rows and 5 items give 16 + 240 = 256 px.
		int rowHeight = getMeasuredHeight()
				- (getListPaddingTop() + getListPaddingBottom())
				- 2 * getVerticalFadingEdgeLength();

		int height = getListPaddingTop() + getListPaddingBottom() + rowHeight
				* getCount();
		int maxHeight = AppUtils.getScreenHeight(getContext())
				- (int) getContext().getResources().getDimension(R.dimen.dialog_end_height);
		height = height <= maxHeight ? height : maxHeight;
		setMeasuredDimension(getMeasuredWidth(), height);
	}
}
