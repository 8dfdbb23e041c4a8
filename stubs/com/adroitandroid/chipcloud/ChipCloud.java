/*
 * Stand-in for the chip-cloud library's ChipCloud (com.adroitandroid:chip-cloud is not served):
 * text chips that wrap over as many lines as they need. A tap toggles a chip and reports it;
 * a selected chip is filled blue with white text, an unselected one light grey with dark text.
 */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {

    private static final int SELECTED = Color.parseColor("#1565C0"), UNSELECTED = Color.parseColor("#E0E0E0");

    private ChipListener chipListener;
    private final int gap;

    /**
     * The library's own XML attributes, such as its colours, are not read from attrs here; the
     * colours are fixed.
     */
    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setChipListener(ChipListener chipListener) {
        this.chipListener = chipListener;
    }

    public void addChip(String label) {
        final TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setPadding(3 * gap, gap, 3 * gap, gap);
        setChecked(chip, false);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                select(indexOfChild(chip), !chip.isSelected());
            }
        });
        addView(chip);
    }

    /**
     * Selects the chip at index and reports it, as a tap would.
     */
    public void setSelectedChip(int index) {
        select(index, true);
    }

    private void select(int index, boolean selected) {
        setChecked((TextView) getChildAt(index), selected);
        if (chipListener != null) {
            if (selected) {
                chipListener.chipSelected(index);
            } else {
                chipListener.chipDeselected(index);
            }
        }
    }

    private void setChecked(TextView chip, boolean selected) {
        chip.setSelected(selected);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * gap);
        background.setColor(selected ? SELECTED : UNSELECTED);
        chip.setBackground(background);
        chip.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, lineHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            chip.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + chip.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += chip.getMeasuredWidth() + gap;
            widest = Math.max(widest, x - gap);
            lineHeight = Math.max(lineHeight, chip.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            if (x > getPaddingLeft() && x + chip.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            chip.layout(x, y, x + chip.getMeasuredWidth(), y + chip.getMeasuredHeight());
            x += chip.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, chip.getMeasuredHeight());
        }
    }
}
