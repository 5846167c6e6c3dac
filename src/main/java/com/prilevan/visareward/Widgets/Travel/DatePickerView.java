/*
 * Draws a vertical picker wheel of strings: the selected entry sits in the centre, largest and
 * most opaque, and its neighbours shrink and fade with their distance from it. Through the isMonth
 * or isWeekday XML attributes, entries can instead be parsed as integers and shown as locale month
 * names or short weekday names. A drag builds up scrollOffset; past half an item spacing, the list
 * is rotated in loop mode or the index is moved otherwise. On release, a Timer task posts to a
 * Handler that eases the offset back to 0 in 10-pixel steps and then reports the selected entry.
 * The list given to setData is kept as-is, not copied, and loop mode reorders it in place, so it
 * has to be mutable and non-empty before the view draws.
 */
package com.prilevan.visareward.Widgets.Travel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DatePickerView extends View {

    private Context context;
    private DateFormatSymbols dateSymbols;
    private DateSelectListener selectListener;

    /**
     * Same list object the caller passed to setData; in loop mode it is rotated so that the
     * selection stays near the middle.
     */
    private List<String> items;

    private float lastTouchY;
    /**
     * Starting values only; onMeasure replaces both sizes based on the view height.
     */
    private float smallTextSize = 40;
    private float largeTextSize = 80;

    private float maxAlpha = 255;
    private float minAlpha = 120;

    private Paint selectedPaint;
    /**
     * Index into items of the entry drawn in the centre.
     */
    private int selectedIndex;
    private Paint otherPaint;

    /**
     * Drag distance in pixels from the resting position; positive moves the content down.
     */
    private float scrollOffset = 0;
    private int viewWidth;
    private int viewHeight;
    private boolean isLoop = true;
    private final boolean showMonth;
    private final boolean showWeekday;
    /**
     * Divides the view height to give the large text size: 12 with smallText set, otherwise 8.
     */
    private final float textScale;

    /**
     * onDraw does nothing until the sizes have been computed from a measurement.
     */
    private boolean measured = false;
    private Timer timer;
    private ScrollTask scrollTask;

    private boolean canScroll = true;

    public interface DateSelectListener {
        void onSelect(String data);
    }

    public void setOnSelectListener(DateSelectListener listener) {
        selectListener = listener;
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if(attrs != null) {
            this.showMonth = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isMonth", false);
            this.showWeekday = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isWeekday", false);
            // The three flags are read as raw booleans from the app namespace instead of through a
            // styleable.
            this.textScale = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "smallText", false)?12.0f:8.0f;
        } else {
            this.showMonth = false;
            this.showWeekday = false;
            this.textScale = 8.0f;
        }

        // The first configured locale (or the single locale before API 24) decides the month and
        // weekday names.
        dateSymbols = new DateFormatSymbols(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale);
        timer = new Timer();
        items = new ArrayList<>();

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(ContextCompat.getColor(this.context, R.color.blue_title));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(this.context,R.color.text_color_back));
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts at a quarter of the list; for example, 12 items select index 3.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    /**
     * In loop mode, the list is rotated until the chosen entry sits at index size/2. Example with
     * 12 items and index 9: delta is 6-9=-3, so three left rotations move the entry from 9 to 6.
     * Index 2 gives delta 4, so four right rotations move it to 6.
     */
    public void setSelected(int index) {
        selectedIndex = index;

        if(isLoop) {
            int delta = (items.size() / 2 - selectedIndex);
            if (delta < 0) {
                for (int i = 0; i < -delta; i++) {
                    rotateLeft();
                    selectedIndex--;
                }
            } else if (delta > 0) {
                for (int i = 0; i < delta; i++) {
                    rotateRight();
                    selectedIndex++;
                }
            }
        }

        invalidate();
    }

    /**
     * Only the first equal entry is used; if nothing matches, the selection stays as it is.
     */
    public void setSelected(String text) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(text)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Moves the first entry to the end, shifting every entry one index down; this does nothing
     * when looping is off.
     */
    private void rotateLeft() {
        if(isLoop) {
            String l = items.get(0);
            items.remove(0);
            items.add(l);
        }
    }

    private void rotateRight() {
        if(isLoop) {
            String l = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, l);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Example: a height of 400 with textScale 8 gives large text of 50 and small text of
        // 50/2.2, about 22.7.
        largeTextSize =  viewHeight / textScale;
        smallTextSize = largeTextSize / 2.2f;

        measured = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(measured) {
            // A quarter of the height is the distance at which computeScale drops to 0, so text
            // size and alpha bottom out there.
            float gap = viewHeight / 4.0f;

            float scale = computeScale(gap, scrollOffset);
            selectedPaint.setTextSize(smallTextSize + (largeTextSize - smallTextSize) * scale);
            selectedPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

            float x = (float) (viewWidth / 2.0);
            float y = (float) (viewHeight / 2.0 + scrollOffset);
            Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
            // Subtracting the midpoint of the font's top and bottom metrics centres the glyphs
            // vertically on y.
            float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

            Paint paint = new Paint();
            selectedPaint.setTypeface(AppBase.getInstance().semiboldTypeface);
            paint.setColor(context.getResources().getColor(R.color.transparent));
            canvas.drawRoundRect(new RectF(0,baseline - largeTextSize / 1.5f,viewWidth,(baseline - largeTextSize / 0.90f + 4f)),4,4,paint);
            canvas.drawRoundRect(new RectF(0,baseline + largeTextSize / 3.5f,viewWidth,(baseline + largeTextSize / 2.2f + 4f)),4,4,paint);

            // In month or weekday mode, every entry has to parse as an Integer, or Integer.valueOf
            // throws.
            canvas.drawText(showMonth ? formatMonth(Integer.valueOf(items.get(selectedIndex))) : showWeekday ? formatWeekday(Integer.valueOf(items.get(selectedIndex))) : items.get(selectedIndex), x, baseline, selectedPaint);

            // Entries above the selection are drawn while indexes stay in range, then entries
            // below; any wrap-around comes from rotating the list, not from drawing.
            for(int i = 1; (selectedIndex - i) >= 0; i++)
                drawItem(canvas, i, -1);

            for(int i = 1; (selectedIndex + i) < items.size(); i++)
                drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int delta, int pos) {
        // d is the entry's distance from the centre: spacing (smallTextSize*2.8) times delta, plus
        // the offset signed by direction. Example: small text 20 gives spacing 56; the entry one
        // above with an offset of 10 gets d=46 and is drawn at centre-46, closer, as the content
        // moves down.
        float d = smallTextSize * 2.8f * delta + pos * scrollOffset;

        // Example: a height of 400 gives a gap of 100; d=46 gives scale 1-0.46², about 0.79.
        float scale = computeScale(viewHeight / 4.0f, d);
        otherPaint.setTextSize(smallTextSize + (largeTextSize-smallTextSize) * scale);
        otherPaint.setTypeface(AppBase.getInstance().semiboldTypeface);
        otherPaint.setAlpha((int)(minAlpha + (maxAlpha - minAlpha) * scale));


        float y = (float)(viewHeight / 2.0 + pos * d);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float)(y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(showMonth ? formatMonth(Integer.valueOf(items.get(selectedIndex + pos * delta))) : showWeekday ? formatWeekday(Integer.valueOf(items.get(selectedIndex + pos * delta))) : items.get(selectedIndex + pos * delta), (float)(viewWidth / 2.0), baseline, otherPaint);
    }

    /**
     * Returns 1 at the centre and falls along a parabola to 0 at the gap distance; the sign of d
     * does not matter, and values past the gap are clamped to 0.
     */
    private static float computeScale(float gap, float d) {
        float scale = (float)(1.0 - Math.pow(d / gap, 2));
        return scale < 0 ? 0 : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any running settle animation so the finger takes over.
                if(scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset +=event.getY() - lastTouchY;

                // Once the offset passes half a spacing (28 with a spacing of 56), the entry above
                // becomes selected, and one spacing is taken off the offset, e.g. 30 becomes -26,
                // so the drawing stays continuous.
                if(scrollOffset > smallTextSize * 2.8f / 2.0f) {
                    // Without looping, the first and last entries stop the index from moving any
                    // further.
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    } else {
                        if(!isLoop)
                            selectedIndex--;
                        rotateRight();
                        scrollOffset -= smallTextSize * 2.8f;
                    }
                } else if (scrollOffset < smallTextSize * -2.8f / 2.0f){
                    if (!isLoop && selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    } else {
                        if(!isLoop)
                            selectedIndex++;
                        rotateLeft();
                        scrollOffset += smallTextSize * 2.8f;
                    }
                }

                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing with essentially no offset ends without animating and without
                // notifying the listener.
                if(Math.abs(scrollOffset) < 0.0001) {
                    scrollOffset = 0;
                    break;
                }
                if(scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                }

                // The timer fires every 10 ms on its own thread and only posts a message; the
                // offset change and invalidate run in handleMessage, on the looper of the thread
                // that created the view.
                scrollTask = new ScrollTask(scrollHandler);
                timer.schedule(scrollTask, 0, 10);
                break;
        }
        return true;
    }

    public void setCanScroll(final boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling disabled the view reports that it consumed nothing, so onTouchEvent is
        // never reached.
        return canScroll? super.dispatchTouchEvent(ev):false;
    }

    /**
     * Affects later setSelected calls, drags and rotations; a list already rotated stays in its
     * current order.
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    final class ScrollTask extends java.util.TimerTask {
        Handler handler;
        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private Handler scrollHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Each tick moves the offset 10 pixels toward 0, e.g. -26 to -16 to -6, and then it
            // snaps to 0. The listener is called only while scrollTask is still set, so it fires
            // once per settle even if a queued tick arrives after the cancel.
            if(Math.abs(scrollOffset) < 10) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    if (selectListener != null) {
                        selectListener.onSelect(items.get(selectedIndex));
                    }
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 10;
            }

            invalidate();
        }
    };

    /**
     * 1..12 maps to months[index-1]; other values wrap modulo 12. For example, 13 gives the first
     * month, while 0 and 24 give the twelfth, and -1 becomes 11 after adding 12 and so gives the
     * eleventh.
     */
    private String formatMonth(int index) {
        String[] months = this.dateSymbols.getMonths();
        final String result;

        if(index <= 0 || index > 12) {
            index = index % 12;
            if(index > 0) {
                --index;
                result = months[index];
            } else {
                while(index <= 0) index += 12;
                --index;
                result = months[index];
            }
        } else {
            --index;
            result = months[index];
        }

        return capitalize(result);
    }

    /**
     * Upper-cases only the first character and leaves the rest as the locale supplied it.
     */
    private static String capitalize(String str) {
        char[] chars = str.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }

    /**
     * Reads the short weekday array directly for 0..7. Negative values have 8 added until they
     * reach 0 or more, so -1 becomes 7, and values above 7 wrap modulo 8, so 9 becomes 1.
     */
    private String formatWeekday(int index) {
        String[] months = this.dateSymbols.getShortWeekdays();
        final String result;

        if(index < 0 || index > 7) {
            if(index < 0) {
                while (index < 0) index += 8;
                result = months[index];
            } else {
                index = index % 8;
                result = months[index];
            }

        } else {
            result = months[index];
        }

        return result;
    }
}
