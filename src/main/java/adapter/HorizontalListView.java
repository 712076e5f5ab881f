/*
 * Lays every adapter item side by side in one row as tall as the view, and scrolls that row
 * sideways by dragging. The data-set observer and setAdapter both set dataChanged and request a
 * layout. The next onLayout then rebuilds the children from the adapter, places them left to right
 * and records the row's total width. Touch interception claims a gesture only after it passes the
 * touch slop, so taps still reach the children; onTouchEvent then scrolls by each move's delta.
 */
package adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right that scrolls sideways; a tap on a child goes to the item click
 * listener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Set by the observer and by setAdapter, and cleared in onLayout. While it is false, onLayout
	 * keeps the existing children and only measures and places them again.
	 */
	private boolean dataChanged;
	/**
	 * Sum of the children's measured widths from the last layout. onTouchEvent uses it to bound
	 * the scroll.
	 */
	private int contentWidth;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		dataChanged = true;
		// Goes back to the start, because the old offset may lie beyond the new content.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null)
			return;
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				final int position = i;
				View child = adapter.getView(i, null, this);
				child.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						performItemClick(v, position, adapter.getItemId(position));
					}
				});
				addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each child take its natural width, and the height fills
			// the view exactly. For example, widths 100 and 150 put the children at 0-100 and
			// 100-250, which gives a contentWidth of 250.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - lastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// This is the furthest offset: content 250 wide in a view 100 wide gives 150. Content
			// narrower than the view gives 0, so the row cannot scroll.
			int max = Math.max(0, contentWidth - getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
			lastX = ev.getX();
		}
		return true;
	}
}
