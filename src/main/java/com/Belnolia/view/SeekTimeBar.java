package com.Belnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One day of a playback from 00:00 to 24:00 across the width: the recorded spans, the hours, and
 * a cursor at the playing time. Dragging moves the cursor; releasing it plays the range from
 * that time on the player given to setRange.
 */
public class SeekTimeBar extends View {

    private static final int DAY_SECONDS = 24 * 3600;

    private PlayerCore player;
    private TDateTime startTime;
    private TDateTime endTime;
    private int playFlag;
    private String date = "";
    /** Recorded spans as {start, end} in seconds of the day. */
    private final List<int[]> areas = new ArrayList<int[]>();
    /** The cursor, in seconds of the day. */
    private int currentSecond;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SeekTimeBar(Context context) {
        this(context, null);
    }

    public SeekTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The day shown in the label, for example "2024-3-7".
     */
    public void setDate(String date) {
        this.date = date == null ? "" : date;
        postInvalidate();
    }

    /**
     * The player that a drag seeks, and the range that it plays; the cursor goes to the start.
     * flag is handed on to PlayTimeFile.
     */
    public void setRange(PlayerCore player, TDateTime startTime, TDateTime endTime, int flag) {
        this.player = player;
        this.startTime = startTime;
        this.endTime = endTime;
        this.playFlag = flag;
        if (startTime != null && !dragging) {
            currentSecond = secondsOf(startTime.iHour, startTime.iMinute, startTime.iSecond);
        }
        postInvalidate();
    }

    /**
     * The recordings found for the day; a file that began the day before is shown from 00:00.
     */
    public void setTimeArea(List<TVideoFile> files) {
        areas.clear();
        if (files != null) {
            for (TVideoFile file : files) {
                if (file == null) {
                    continue;
                }
                int start = secondsOf(file.shour, file.sminute, file.ssecond);
                int end = secondsOf(file.ehour, file.eminute, file.esecond);
                if (file.eday != file.sday) {
                    end += DAY_SECONDS;
                }
                if (startTime != null && file.sday != startTime.iDay) {
                    if (file.eday != startTime.iDay) {
                        continue;
                    }
                    start = 0;
                    end = secondsOf(file.ehour, file.eminute, file.esecond);
                }
                end = Math.min(end, DAY_SECONDS);
                if (end > start) {
                    areas.add(new int[]{start, end});
                }
            }
        }
        postInvalidate();
    }

    /**
     * The playing clock in seconds since 1970, as the player reports it; 0 (no clock yet) and
     * times during a drag are ignored.
     */
    public void setTime(long time) {
        if (time <= 0 || dragging) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        currentSecond = secondsOf(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        postInvalidate();
    }

    static int secondsOf(int hour, int minute, int second) {
        return hour * 3600 + minute * 60 + second;
    }

    String formatSecond(int second) {
        return String.format("%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
    }

    int xToSecond(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return currentSecond;
        }
        float ratio = (x - getPaddingLeft()) / width;
        ratio = Math.max(0f, Math.min(1f, ratio));
        return Math.min(DAY_SECONDS - 1, (int) (ratio * DAY_SECONDS));
    }

    float secondToX(int second) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (float) width * second / DAY_SECONDS;
    }

    /**
     * Plays the range again from the chosen time of the range's day, kept inside the range when
     * it ends the same day.
     */
    void seekTo(int second) {
        if (player == null || startTime == null || endTime == null) {
            return;
        }
        int first = secondsOf(startTime.iHour, startTime.iMinute, startTime.iSecond);
        second = Math.max(second, first);
        if (endTime.iYear == startTime.iYear && endTime.iMonth == startTime.iMonth && endTime.iDay == startTime.iDay) {
            second = Math.min(second, secondsOf(endTime.iHour, endTime.iMinute, endTime.iSecond));
        }
        currentSecond = second;
        TDateTime seek = new TDateTime();
        seek.iYear = startTime.iYear;
        seek.iMonth = startTime.iMonth;
        seek.iDay = startTime.iDay;
        seek.iHour = second / 3600;
        seek.iMinute = second / 60 % 60;
        seek.iSecond = second % 60;
        player.Stop();
        player.PlayTimeFile(seek, endTime, playFlag);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int second = xToSecond(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                currentSecond = second;
                break;
            case MotionEvent.ACTION_MOVE:
                currentSecond = second;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                seekTo(second);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float textSize = 10 * density;
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));

        // The recorded spans fill the middle band.
        float bandTop = height * 0.35f;
        float bandBottom = height * 0.65f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x50, 0x50, 0x50));
        canvas.drawRect(secondToX(0), bandTop, secondToX(DAY_SECONDS), bandBottom, paint);
        paint.setColor(Color.rgb(0x2e, 0x9e, 0x4f));
        for (int[] area : areas) {
            canvas.drawRect(secondToX(area[0]), bandTop, Math.max(secondToX(area[1]), secondToX(area[0]) + 1),
                    bandBottom, paint);
        }

        // A tick every hour, a label every three hours.
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(density);
        for (int hour = 0; hour <= 24; hour++) {
            float x = secondToX(hour * 3600);
            canvas.drawLine(x, bandBottom, x, bandBottom + (hour % 3 == 0 ? 6 : 3) * density, paint);
            if (hour % 3 == 0 && hour < 24) {
                canvas.drawText(String.format("%02d", hour), x + density, height - 2 * density, paint);
            }
        }

        // The date and the cursor's time, then the cursor.
        paint.setColor(Color.WHITE);
        canvas.drawText(date + "  " + formatSecond(currentSecond), getPaddingLeft() + 2 * density,
                textSize + 2 * density, paint);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2 * density);
        float x = secondToX(currentSecond);
        canvas.drawLine(x, bandTop - 4 * density, x, bandBottom + 4 * density, paint);
    }
}
