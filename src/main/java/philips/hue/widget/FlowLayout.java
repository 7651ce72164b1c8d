/*
 * Lays children out left to right and wraps them onto new rows when the next one would pass the
 * right padding, or after a child whose layout params request a line break. onMeasure does all the
 * placement, storing each child's left and top in its FlowLayoutParams, and onLayout only
 * positions children at those stored offsets, so it depends on a preceding measure pass. drawChild
 * also draws red markers for children with a positive trailing space or a break request.
 */
package philips.hue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.philips.hue.R;

public class FlowLayout extends ViewGroup {

  /**
   * Gap after a child whose own trailingSpace is negative.
   */
  private int horizontalSpacing;
  private int verticalSpacing;
  private Paint linePaint;

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
    try {
      // Both default to 0 px when not set.
      horizontalSpacing = attributes.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
      verticalSpacing = attributes.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
    } finally {
      attributes.recycle();
    }

    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.RED);
    linePaint.setStrokeWidth(2.0F);
  }

  protected FlowLayoutParams createDefaultLayoutParams() {
    return new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
    return new FlowLayoutParams(getContext(), attrs);
  }

  protected FlowLayoutParams convertLayoutParams(ViewGroup.LayoutParams params) {
    return new FlowLayoutParams(params.width, params.height);
  }

  /**
   * Other params fail this check, so ViewGroup converts them through
   * generateLayoutParams(ViewGroup.LayoutParams), which keeps only width and height.
   */
  protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
    return params instanceof FlowLayoutParams;
  }

  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    boolean result = super.drawChild(canvas, child, drawingTime);
    FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

    // Zero and the -1 default draw nothing; a gap is drawn over the child as a horizontal line at
    // mid-height with 8 px ticks at both ends.
    if (params.trailingSpace > 0) {
      // Draw markers for spaces
      float x = child.getRight();
      float y = child.getTop() + child.getHeight() / 2.0F;

      canvas.drawLine(x, y - 4.0F, x, y + 4.0F, this.linePaint);
      canvas.drawLine(x, y, x + params.trailingSpace, y, this.linePaint);
      canvas.drawLine(x + params.trailingSpace, y - 4.0F, x + params.trailingSpace, y + 4.0F, this.linePaint);
    }

    if (params.showMarker) {
      // Draw marker for a forced line break
      float x = child.getRight();
      float y = child.getTop() + child.getHeight() / 2.0F;
      canvas.drawLine(x, y, x, y + 6.0F, this.linePaint);
      canvas.drawLine(x, y + 6.0F, x + 6.0F, y + 6.0F, this.linePaint);
    }

    return result;
  }

  @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return createDefaultLayoutParams();
  }

  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return createLayoutParams(attrs);
  }

  @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
    return convertLayoutParams(params);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The l, t, r, b bounds are not used; children are placed relative to this view at offsets
    // that already include the padding.
    for (int i = 0, count = getChildCount(); i < count; i++) {
      View child = getChildAt(i);
      FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
      child.layout(params.left, params.top, params.left + child.getMeasuredWidth(),
              params.top + child.getMeasuredHeight());
    }
  }

  @Override protected void onMeasure(int widthSpec, int heightSpec) {
    // Available width for children, excluding the right padding
    int width = MeasureSpec.getSize(widthSpec) - getPaddingRight();
    // With an UNSPECIFIED width no row ever wraps, and break requests are ignored too.
    boolean restrained = MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED;

    int left = getPaddingLeft();

    int rowSpacing = 0;

    final int verticalSpacing = this.verticalSpacing;

    boolean reset = false;
    boolean showMarker = false;

    int height = getPaddingTop();
    int rowHeight = 0;
    int rightMost = 0;

    for (int i = 0, count = getChildCount(); i < count; i++) {
      final View child = getChildAt(i);
      measureChild(child, widthSpec, heightSpec);

      final FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
      // A child's own trailingSpace, including 0, wins; only the -1 default falls back to
      // horizontalSpacing.
      rowSpacing = params.trailingSpace >= 0 ? params.trailingSpace : horizontalSpacing;

      final int childWidth = child.getMeasuredWidth();
      final int childHeight = child.getMeasuredHeight();

      // Wrap children inside the parent, or start a new row after a child that requests it. A
      // child too wide for any row stays where a row starts.
      if (restrained && (showMarker || (left > getPaddingLeft() && left + childWidth > width))) {
        // Example: spec width 300 and 10 px padding on each side give width 290; three 100 px
        // children with gaps of 20 start at 10 and 130, and the third would end at 350, so it
        // moves to a new row at left 10.
        height += verticalSpacing + rowHeight;

        rowHeight = 0;
        // rightMost tracks the widest row end, which becomes the measured width.
        rightMost = Math.max(rightMost, left - rowSpacing);
        left = getPaddingLeft();

        reset = true;
      } else {
        reset = false;
      }

      // Keep the left, top so we don't have to measure again in onLayout
      params.top = height;
      params.left = left;

      left += childWidth + rowSpacing;

      rowHeight = Math.max(rowHeight, childHeight);

      // Carried to the next iteration, so a break request moves the following child, not this one,
      // to a new row.
      showMarker = params.showMarker;
    }

    // The last row counts also when its only child wrapped onto it.
    height += rowHeight;
    rightMost = Math.max(rightMost, left - rowSpacing);

    rightMost += getPaddingRight();
    height += getPaddingBottom();

    // resolveSize uses the spec size for EXACTLY, the smaller of content and spec size for
    // AT_MOST, and the content size for UNSPECIFIED.
    setMeasuredDimension(resolveSize(rightMost, widthSpec), resolveSize(height, heightSpec));
  }

  public static class FlowLayoutParams extends ViewGroup.LayoutParams {
    /**
     * Gap after this child in px; params built from width and height alone start at 0, meaning no
     * gap.
     */
    public int trailingSpace;
    public boolean showMarker;

    /**
     * Position written by onMeasure and read by onLayout, in px relative to this layout.
     */
    int left;
    int top;

    public FlowLayoutParams(int width, int height) {
      super(width, height);
    }

    public FlowLayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
      try {
        // -1 means no gap was given.
        trailingSpace = attributes.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
        showMarker = attributes.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_breakLine, false);
      } finally {
        attributes.recycle();
      }
    }
  }
}
