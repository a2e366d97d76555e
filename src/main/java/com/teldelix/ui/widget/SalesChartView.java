package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teldelix.bean.XYSeries;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A small chart of daily sales figures: one point per series entry, spread over the width, each
 * with its value above it and its label under the axis. The value scale runs from 0 at the axis
 * to totalvalue at the top of the plot.
 */
public class SalesChartView extends View {
	/** How the points are drawn. */
	public enum Mstyle {
		Line
	}

	private ArrayList<XYSeries> map = new ArrayList<XYSeries>();
	private double totalvalue = 1;
	/** Number of equal parts the plot height is divided into by grid lines. */
	private int pjvalue = 1;
	/** Top margin, plot height and bottom margin (room for the labels), in pixels. */
	private int margint, bheight = 200, marginb;
	private Mstyle mstyle = Mstyle.Line;
	/** Left margin of the plot, in pixels. */
	private int c;
	private int lineColor = Color.BLUE;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SalesChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMap(ArrayList<XYSeries> map) {
		this.map = map;
		// Screen readers (and anyone asking the view) get the figures as text.
		StringBuilder text = new StringBuilder();
		for (XYSeries point : map) {
			text.append(text.length() == 0 ? "" : ", ").append(point.getKey()).append(' ').append(format(point.getValue()));
		}
		setContentDescription(text);
	}

	public void setTotalvalue(double totalvalue) {
		this.totalvalue = totalvalue;
	}

	public void setPjvalue(int pjvalue) {
		this.pjvalue = pjvalue;
	}

	public void setMargint(int margint) {
		this.margint = margint;
	}

	public void setMarginb(int marginb) {
		this.marginb = marginb;
	}

	public void setBheight(int bheight) {
		this.bheight = bheight;
		requestLayout();
	}

	public void setMstyle(Mstyle mstyle) {
		this.mstyle = mstyle;
	}

	public void setC(int c) {
		this.c = c;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/** The value as shown: at most two decimals, no trailing zeros (75.5, 100). */
	private static String format(double value) {
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(margint + bheight + marginb, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = map.size();
		if (n == 0) {
			return;
		}
		float step = (float) (getWidth() - c) / n;
		float axis = margint + bheight;
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1);
		for (int i = 0; i <= pjvalue; i++) {
			float y = axis - (float) bheight * i / pjvalue;
			canvas.drawLine(c, y, getWidth(), y, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < n; i++) {
			XYSeries point = map.get(i);
			float x = c + step * i + step / 2;
			float y = axis - (float) (bheight * Math.min(point.getValue() / totalvalue, 1));
			paint.setColor(lineColor);
			paint.setStrokeWidth(3);
			if (i > 0 && mstyle == Mstyle.Line) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, 5, paint);
			canvas.drawText(format(point.getValue()), x, y - 10, paint);
			paint.setColor(Color.GRAY);
			canvas.drawText(point.getKey(), x, axis + marginb / 2, paint);
			lastX = x;
			lastY = y;
		}
	}
}
