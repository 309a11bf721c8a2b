// Replacement for the PIN entry view library (com.chaos.view:pinview), which the registries here do
// not serve. Holds only what the app calls: an EditText that shows a fixed number of cells
// (itemCount, from the layout's app:itemCount as declared in res/values/attrs.xml, 4 without it; it
// sets the length filter too), with setItemWidth, setItemHeight and setItemSpacing, drawing one
// framed cell for each character and the typed characters in them.
package com.chaos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PinView extends AppCompatEditText {
    private final int mItemCount;
    private int mItemWidth;
    private int mItemHeight;
    private int mItemSpacing;
    private final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCell = new RectF();

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinView);
        mItemCount = Math.max(1, a.getInt(R.styleable.PinView_itemCount, 4));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        mItemWidth = Math.round(48 * density);
        mItemHeight = mItemWidth;
        mItemSpacing = Math.round(8 * density);
        mCellPaint.setStyle(Paint.Style.STROKE);
        mCellPaint.setStrokeWidth(Math.max(1f, density));
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(mItemCount)});
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        requestLayout();
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
        requestLayout();
    }

    public void setItemSpacing(int itemSpacing) {
        mItemSpacing = itemSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + mItemCount * mItemWidth + (mItemCount - 1) * mItemSpacing;
        int height = getPaddingTop() + getPaddingBottom() + mItemHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // typing always goes on at the end, into the next free cell
        CharSequence text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int length = text != null ? text.length() : 0;
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float half = mCellPaint.getStrokeWidth() / 2;
        for (int i = 0; i < mItemCount; i++) {
            float left = getPaddingLeft() + i * (mItemWidth + mItemSpacing);
            mCell.set(left + half, getPaddingTop() + half, left + mItemWidth - half, getPaddingTop() + mItemHeight - half);
            // the cell the next character goes into is framed in the highlight colour while focused
            mCellPaint.setColor(isFocused() && i == length ? getHighlightColor() | 0xFF000000 : getCurrentTextColor());
            canvas.drawRect(mCell, mCellPaint);
            if (i < length) {
                String character = String.valueOf(text.charAt(i));
                float x = mCell.centerX() - textPaint.measureText(character) / 2;
                float y = mCell.centerY() - (metrics.ascent + metrics.descent) / 2;
                canvas.drawText(character, x, y, textPaint);
            }
        }
    }
}
