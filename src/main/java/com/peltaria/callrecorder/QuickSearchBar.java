/*
 * A vertical letter index drawn on an image view: the letters come from a styled attribute, each
 * is drawn on its own row, and touching or dragging over the bar reports the letter under the
 * finger. onDraw sizes the rows to fill the height and records each row's baseline in ltrPstns.
 * Touch handling maps a y coordinate back to a row through those baselines, so selection only
 * works once the view has been drawn. While the finger is down, the bar shows a background
 * drawable and draws the selected letter in white over a track bitmap.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class QuickSearchBar extends AppCompatImageView {

    private Drawable background;// 触摸时显示的背景

    private char[] letters;// 索引字母

    /**
     * Baseline y of each letter as drawn by the last onDraw; every entry is zero until then.
     */
    private float[] ltrPstns;// 每个字母的Y坐标

    /**
     * Set from font metrics in the constructor but recomputed from the view height on every draw;
     * findLetterIndex uses the latest value.
     */
    private float letterHeight;// 每个字的高度

    /**
     * Widest glyph, measured at the attribute text size; onDraw centers each letter within this
     * width.
     */
    private float letterWidth;// 字母的最大宽度

    private Paint paint;// 字，画笔

    /**
     * Updated only through notifyLetter when a listener is set, so without a listener the
     * highlight never moves.
     */
    private char selectedLetter = '#';// 选中的字母

    private int color;

    private OnLetterSelectedListener listener;

    private int textSize;

    private boolean touching = false;

    public QuickSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.QuickSearchBar, defStyle, 0);
        String letterString = a.getString(R.styleable.QuickSearchBar_letters);
        // A missing attribute gives an empty array, so the bar draws no letters and never reports
        // one.
        letters = (null == letterString) ? new char[0] : letterString
                .toCharArray();
        ltrPstns = new float[letters.length];
        color = a.getColor(R.styleable.QuickSearchBar_android_textColor,
                Color.BLUE);
        // The text size falls back to 5 pixels, as the color above falls back to blue.
        textSize = a.getDimensionPixelSize(R.styleable.QuickSearchBar_android_textSize, 5);
        a.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        FontMetrics metrics = paint.getFontMetrics();
        letterHeight = metrics.bottom - metrics.top;
        float l;
        // Keeps the largest measured width over all letters.
        for (int i = 0, len = letters.length; i < len; i++) {
            l = paint.measureText(letters, i, 1);
            if (l > letterWidth) {
                letterWidth = l;
            }
        }
        background = context.getResources().getDrawable(
                R.drawable.quick_search_bar_bg);
    }

    // 根据Y坐标找出字母
    private int findLetterIndex(float y) {
        int index = -1;
        for (int i = 0, len = ltrPstns.length; i < len; i++) {
            // Row i covers y in (baseline of row i-1, baseline of row i]; row 0 starts one
            // letterHeight above its baseline. With baselines 20, 40, 60 and letterHeight 20, y =
            // 35 falls in row 1 and y = 5 in row 0, while y ≤ 0 or y > 60 gives -1.
            float upy = (0 == i) ? (ltrPstns[0] - letterHeight) : ltrPstns[i - 1];

            if (y > upy && y <= ltrPstns[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 利用listener通知选中字
     *
     * @param y
     */
    private void notifyLetter(float y) {
        int index = findLetterIndex(y);
        // An out-of-range y (index -1) or a missing listener leaves the selection unchanged.
        if (index >= 0 && index < letters.length && listener != null) {
            selectedLetter = letters[index];
            listener.onLetterSelected(selectedLetter, index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int wide = getWidth();
        float posX, ltrY;
        // Divides the content height, minus the paddings and 6 more pixels, evenly among the
        // letters. A 526-pixel view with no padding and 26 letters gets rows of 20 pixels and a
        // text size of 18.
        letterHeight = (getBottom() - getTop() - getPaddingTop()
                - getPaddingBottom() - 6)
                / ((float) letters.length);
        paint.setTextSize(letterHeight - 2);
        // The first baseline sits one row below the top padding, raised by the font's leading.
        ltrY = (getPaddingTop() + letterHeight - paint.getFontMetrics().leading);
        for (int i = 0, len = letters.length; i < len; i++) {
            // Letters whose baseline would fall below the bottom padding are skipped, and their
            // ltrPstns entries keep their earlier values.
            if (ltrY > getHeight() - getPaddingBottom()) {//字母超出边界
                break;//反正它也看不见
            }
            float lenghDif = 8;
            float textLen = paint.measureText(letters, i, 1);
            // Centers the glyph inside the widest-letter column with 8 extra pixels: with
            // letterWidth 12 and a glyph 8 wide, posX = paddingLeft + 6.
            posX = getPaddingLeft() + (letterWidth - textLen + lenghDif) / 2;

            ltrPstns[i] = ltrY;
            if (touching && letters[i] == selectedLetter) {
                Bitmap bmp = ((BitmapDrawable) this.getContext()
                        .getResources()
                        .getDrawable(R.drawable.quick_search_bar_track))
                        .getBitmap();

                float offsetX = 0;
                float offsetY= 0;
                // The track bitmap is centered on the glyph and its row, then shifted by fixed
                // pixel amounts picked by view width in four bands: above 45, 37 to 45, 26 to 36,
                // and 25 or less.
                if (wide > 45){
                    offsetX = posX + textLen/2 - bmp.getWidth()/2f + 20;
                    offsetY = ltrY - letterHeight/2 - bmp.getHeight()/2f + 9;
                }

                else if (wide <= 45 && wide > 36) {
                    offsetX = posX + textLen/2 - bmp.getWidth()/2f + 29;
                    offsetY = ltrY - letterHeight/2 - bmp.getHeight()/2f + 9;
                } else if (wide <= 36 && wide > 25) {
                    offsetX = posX + textLen/2 - bmp.getWidth()/2f + 11;
                    offsetY = ltrY - letterHeight/2 - bmp.getHeight()/2f + 5;
                } else {
                    offsetX = posX + textLen/2 - bmp.getWidth()/2f + 5;
                    offsetY = ltrY - letterHeight/2 - bmp.getHeight()/2f + 2;
                }
                canvas.drawBitmap(bmp, offsetX, offsetY, null);
                // The paint turns white only for the selected letter and is restored right after,
                // so the following letters use the attribute color.
                paint.setColor(Color.WHITE);
                if (wide > 45) {
                    canvas.drawText(letters, i, 1, posX + 22f,
                            ltrY, paint);
                } else if (wide <= 45 && wide > 36) {
                    canvas.drawText(letters, i, 1, posX + 30f,
                            ltrY, paint);
                } else if (wide <= 36 && wide > 25) {
                    canvas.drawText(letters, i, 1, posX + 12f,
                            ltrY, paint);
                } else {
                    canvas.drawText(letters, i, 1, posX + 6f, ltrY, paint);
                }
                paint.setColor(color);
            } else {
                // Unselected letters use the same width bands, each with its own horizontal shift.
                if (wide > 45) {
                    canvas.drawText(letters, i, 1, posX + 20f,
                            ltrY, paint);
                } else if (wide <= 45 && wide > 36) {
                    canvas.drawText(letters, i, 1, posX + 30f,
                            ltrY, paint);
                } else if (wide <= 36 && wide > 25) {
                    canvas.drawText(letters, i, 1, posX + 12f,
                            ltrY, paint);
                } else {
                    canvas.drawText(letters, i, 1, posX + 6f, ltrY, paint);
                }
            }
            ltrY += letterHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down shows the background, up and cancel hide it, and move only updates the selection.
        // Every handled action then reports the letter under y and redraws, so the highlight
        // follows the finger. Other actions are consumed without a redraw.
        switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	        	touching = true;
	        	this.setImageDrawable(background);
	            break;
	        case MotionEvent.ACTION_UP:
	        	touching = false;
	        	this.setImageDrawable(null);
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	touching = true;
	        	notifyLetter(event.getY());
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        	touching = false;
	        	this.setImageDrawable(null);
	            break;
	        default:
	        	return true;
        }
        notifyLetter(event.getY());
        invalidate();
        return true;

    }

    /**
     * Overloads View.setOnClickListener by parameter type; it only stores the letter listener and
     * registers no click handling.
     */
    public void setOnClickListener(OnLetterSelectedListener l) {
        listener = l;
    }

    /**
     * Receives the selected character and its index in the letters array.
     */
    public interface OnLetterSelectedListener {
        public void onLetterSelected(char letter, int index);
    }
}
