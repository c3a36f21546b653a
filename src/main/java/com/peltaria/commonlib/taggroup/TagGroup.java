/*
 * Keeps tags in an ordered, duplicate-free list and rebuilds every child view from that list
 * whenever it or the change listener changes. Chips are TextViews, and editable mode adds an
 * EditText chip last that appends typed tags. onMeasure and onLayout follow one flow rule:
 * children go left to right with spacing between them and wrap to a new line when the next would
 * pass the inner width. Each line is as tall as its tallest child.
 */
package com.peltaria.commonlib.taggroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Tags as plain chips that wrap over lines. With a click listener a tap picks a tag; with a change
 * listener the group is editable: a new tag is typed into the input chip at the end, and a tap
 * removes a tag.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public interface OnTagChangeListener {
        void onTagAdded(TagGroup tagGroup, String tag);

        void onTagRemoved(TagGroup tagGroup, String tag);
    }

    /**
     * The gap, 6 dp, is used both between chips on a line and between lines.
     */
    private final int spacing;
    /**
     * Holds the tags in insertion order with no duplicates. setTags, a tap in editable mode and
     * the input chip all keep this rule.
     */
    private final List<String> tags = new ArrayList<>();
    private OnTagClickListener clickListener;
    private OnTagChangeListener changeListener;
    /**
     * Points at the input chip made by the latest rebuild, and is set only when a change listener
     * exists.
     */
    private EditText input;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds the result. For example, 6 dp at density 2.0 is 12 px,
        // and at density 1.5 it is 9 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTags(String... names) {
        tags.clear();
        for (String name : names) {
            // Keeps the first occurrence of a repeated name, so ("a", "b", "a") becomes [a, b].
            if (!tags.contains(name)) {
                tags.add(name);
            }
        }
        rebuild();
    }

    public HashSet<String> getTagSet() {
        // Returns a copy, so changing the result never changes the group.
        return new HashSet<>(tags);
    }

    public List<String> getTagList() {
        return new ArrayList<>(tags);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        clickListener = listener;
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        changeListener = listener;
        // Rebuilds so the input chip appears or disappears, and the tap behaviour switches, right
        // away.
        rebuild();
    }

    private void rebuild() {
        // Every rebuild recreates all chips, including the input. Text typed into the input but
        // not yet confirmed is lost.
        removeAllViews();
        for (final String tag : tags) {
            TextView chip = chip(tag, Color.rgb(33, 150, 243), Color.WHITE);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A change listener takes precedence: while one is set, a tap removes the tag
                    // and the click listener is never called.
                    if (changeListener != null) {
                        tags.remove(tag);
                        // The views are rebuilt before the callback runs, so the listener already
                        // sees the group without the removed tag.
                        rebuild();
                        changeListener.onTagRemoved(TagGroup.this, tag);
                    } else if (clickListener != null) {
                        clickListener.onTagClick(tag);
                    }
                }
            });
            addView(chip);
        }
        if (changeListener != null) {
            // chip creates an EditText only when its text is null, and this cast relies on that.
            input = (EditText) chip(null, Color.WHITE, Color.BLACK);
            input.setSingleLine(true);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setMinWidth(dp(96));
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs for any editor action, not only DONE. The text is trimmed first, so "
                    // x " is added as "x".
                    String tag = v.getText().toString().trim();
                    // An empty or duplicate tag is refused, but the action is still consumed, so
                    // the typed text stays in place.
                    if (tag.isEmpty() || tags.contains(tag)) {
                        return true;
                    }
                    tags.add(tag);
                    rebuild();
                    changeListener.onTagAdded(TagGroup.this, tag);
                    // rebuild has already replaced input with a new, empty EditText, and the field
                    // now refers to it. The focus therefore goes to the new chip, so the user can
                    // keep typing.
                    input.requestFocus();
                    return true;
                }
            });
            addView(input);
        }
    }

    private TextView chip(String text, int background, int textColor) {
        TextView chip = text == null ? new EditText(getContext()) : new TextView(getContext());
        chip.setText(text);
        chip.setTextColor(textColor);
        chip.setPadding(dp(12), dp(4), dp(12), dp(4));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setStroke(dp(1), Color.rgb(33, 150, 243));
        shape.setCornerRadius(dp(14));
        chip.setBackground(shape);
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width gives no limit, so every child then stays on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most one inner line wide, and its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test means a child wider than the line goes alone on its own line, rather
            // than leaving an empty line first.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // x includes the spacing after each child, so widest also counts one trailing gap. For
            // example, chips 50 and 60 px wide with 12 px spacing give 134.
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last line adds its height with no spacing after it, plus the top and bottom padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This is the same wrap test as onMeasure, but in padded coordinates. The two agree
            // when the laid-out width equals the width that was measured.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
