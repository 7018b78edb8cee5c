package com.ixnoNor.jobSniffer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieChartView extends View {

	private Context context;
	private Paint paint;
	private RectF bounds;
	private int diameter, startX, startY, measuredHeight;
	private ArrayList<Integer> colors;
	private ArrayList<Float> values;

	//**class that draws the stat pie chart based on sets of colors and values **//
	
	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		bounds = new RectF();
		colors = new ArrayList<Integer>();
		values = new ArrayList<Float>();

		// Sizes come from the screen width, not the view's own width. On a 1000px screen that
		// gives startX 120, startY 50 and diameter 760.
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		startX = (int) (width * 0.12);
		startY = (int) (width * 0.05);
		diameter = width - 2 * startX;

		bounds.set(getStartX(), getStartY(),
				getStartX() + getDiameter(), getStartY() + getDiameter());

		// The height covers the chart plus a startY margin above and below: 760 + 100 = 860.
		measuredHeight = diameter + 2 * startY;

		this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);

	}

	//**getters and setters for view dimensions and values**//
	public ArrayList<Integer> getColors() {
		return colors;
	}

	public int getDiameter() {
		return diameter;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public ArrayList<Float> getValues() {
		return values;
	}

	//**to measure the view size we can use the onMeasure method, and onDraw method to tell the view how to draw itself**//
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (int i = 0; i < values.size(); i++)
			total += values.get(i);

		// An empty or all-zero list makes total 0 and scale infinite. The loop then draws nothing
		// when the list is empty.
		float scale = 360 / total;
		float sum=0;
		// Each slice starts where the last one ended. For values 1 and 3 the scale is 90, giving
		// arcs 0–90 and 90–360.
		for (int i = 0; i < values.size(); i++) {
			paint.setColor(colors.get(i));
			if(i==0)
			canvas.drawArc(bounds, 0, values.get(i) * scale, true, paint);
			else
				canvas.drawArc(bounds, sum, values.get(i) * scale, true, paint);
			sum += values.get(i) * scale;
		}
		canvas.save();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is fixed at measuredHeight and ignores heightMeasureSpec.
		int minw = getPaddingLeft() + getPaddingRight()
				+ getSuggestedMinimumWidth();
		int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
		setMeasuredDimension(w, measuredHeight);
	}

	public void setColors(ArrayList<Integer> colors) {
		this.colors = colors;
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	
	//**translates between the objects I use (PieSlice) and the underlying arrays that hold 
	//all of the necessary data to construct the pie chart (Colors and Values); slices of the same color are added together**/
	public void setStats(ArrayList<PieSlice> stats) {
		colors.clear();
		values.clear();
		// Slices whose colours resolve the same are merged by index, which keeps colors and values
		// the same length for onDraw.
		for (PieSlice ps : stats) {
			int color = context.getResources().getColor(ps.getColorRes());
			int index = colors.indexOf(color);
			if (index != -1)
				values.set(index, values.get(index) + ps.getValue());
			else {
				colors.add(color);
				values.add((float) ps.getValue());
			}
		}
		invalidate();
	}

	public void setValues(ArrayList<Float> values) {
		this.values = values;
	}
}
