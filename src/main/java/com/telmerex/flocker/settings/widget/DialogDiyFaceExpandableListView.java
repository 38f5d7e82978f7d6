/*
 * Sizes a dialog's ExpandableListView to fit its visible rows, taking each row as tall as the
 * first and capping the total at the screen height less the dialog_end_height dimension.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;

public class DialogDiyFaceExpandableListView extends ExpandableListView {

	public DialogDiyFaceExpandableListView(Context context) {
		this(context, null);
	}

	public DialogDiyFaceExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		int rowHeight = getMeasuredHeight()
				- (getListPaddingTop() + getListPaddingBottom())
				- 2 * getVerticalFadingEdgeLength();

		// getCount counts the rows of the flattened list, so expanded children add height. For
		// example, 3 groups with 4 shown children, 40 px rows and no padding give 280 px before
		// the cap.
		int height = getListPaddingTop() + getListPaddingBottom() + rowHeight
				* getCount();
		int maxHeight = AppUtils.getScreenHeight(getContext())
				- (int) getContext().getResources().getDimension(R.dimen.dialog_end_height);
		height = height <= maxHeight ? height : maxHeight;
		setMeasuredDimension(getMeasuredWidth(), height);
	}
}
