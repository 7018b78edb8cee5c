/*
 * Draws black ruled lines across an EditText for a lined-paper look. onDraw strokes lines one line
 * height apart until it has passed both the canvas height and the last text line. It then calls
 * the EditText's own drawing, so the text lands on top of the lines.
 */
package com.ixnoNor.jobSniffer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class CommentsEditText extends EditText {
	//** class for the note text, it draws lines on top of the EditText, creating the lined-paper effect **//
	
	private Paint linePaint;
	private Rect lineBounds;

    public CommentsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        setTextColor(Color.BLACK);
    }

        @Override
        protected void onDraw(Canvas canvas) {
                int count = getLineCount();
                // The Rect and Paint made in the constructor are reused on every draw.
                // getLineBounds writes into r and returns that line's baseline.
                Rect r = lineBounds;
                Paint paint = linePaint;
                int height = canvas.getHeight();

                int baseline = getLineBounds(0, r) + 1;
                int currentline=0;
                // With height 500, line height 40 and a first baseline of 31, lines go at 31
                // through 471, twelve in all. Any text lines from 12 onward are then placed by
                // their own bounds.
                while(baseline < height || currentline < count) {
                	if(baseline < height)
                		canvas.drawLine(r.left, baseline, r.right, baseline, paint);
                	else {
                		// getLineBounds also refreshes r for this line
                		int lineBaseline = getLineBounds(currentline, r) + 1;
                		canvas.drawLine(r.left, lineBaseline, r.right, lineBaseline, paint);
                	}
                        baseline += getLineHeight();
                        currentline++;
                }

                super.onDraw(canvas);
        }
        
        
}
