package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * List laying its adapter's views out from left to right, moved by scrollTo(x) to a content offset
 * in pixels. Only the views that show are attached; the others are kept for reuse.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int offsetX = 0;
    private int firstPosition = 0;
    /**
     * With firstPosition 0, -1 marks an empty list: the last visible position then sits below the
     * first.
     */
    private int lastPosition = -1;
    private final LinkedList<View> recycled = new LinkedList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Views made for the old adapter must not be handed to the new adapter's getView.
        recycled.clear();
        offsetX = 0;
        refresh();
    }

    @Override
    public View getSelectedView() {
        // This list keeps no selection, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Moves the content so that its x offset becomes x (kept within the content), laying the
     * children out at once so that the visible positions are current on return.
     */
    public void scrollTo(int x) {
        offsetX = x;
        refresh();
    }

    /**
     * The adapter position of the left-most view shown.
     */
    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    /**
     * The adapter position of the right-most view shown whole (or the only one shown).
     */
    @Override
    public int getLastVisiblePosition() {
        return lastPosition;
    }

    private void refresh() {
        // Before the first layout the width is 0, so the children wait for onLayout; scrollTo's
        // positions are current on return only once the view has a size.
        if (getWidth() > 0) {
            layoutChildren();
            invalidate();
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    private void layoutChildren() {
        // Every attached child goes to recycled before removal, so each layout rebuilds all
        // children.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        lastPosition = -1;
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            return;
        }

        int width = getWidth();
        // AT_MOST keeps children no taller than this view.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        // All count views are built and measured on every layout so that total is exact; the cost
        // grows with the adapter's size.
        View[] views = new View[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            // poll gives null when nothing is kept, and the adapter then makes a new view.
            View child = adapter.getView(i, recycled.poll(), this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(params);
            }
            // A fixed positive width is used exactly; WRAP_CONTENT and MATCH_PARENT (negative
            // values) are measured unbounded, so MATCH_PARENT does not fill the view.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            views[i] = child;
            total += child.getMeasuredWidth();
        }

        // Keeps the offset in 0..total-width, e.g. total 900 and width 400 allow 0..500; when the
        // content is narrower than the view, max gives 0.
        offsetX = Math.max(0, Math.min(offsetX, total - width));
        int x = -offsetX;
        for (int i = 0; i < count; i++) {
            View child = views[i];
            int childWidth = child.getMeasuredWidth();
            if (x + childWidth > 0 && x < width) {
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                child.layout(x, 0, x + childWidth, child.getMeasuredHeight());
                // Width 400, children 150 wide, offset 100: they start at -100, 50, 200 and 350,
                // so first is 0 and last is 2, as the fourth sticks out on the right.
                if (getChildCount() == 1) {
                    firstPosition = i;
                    lastPosition = i;
                } else if (x + childWidth <= width) {
                    lastPosition = i;
                }
            } else {
                // Off-screen views wait in recycled for the next layout.
                recycled.add(child);
            }
            x += childWidth;
        }
    }
}
