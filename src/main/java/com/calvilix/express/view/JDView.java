/*
 * Draws a horizontal bar split into up to three colored segments whose widths divide the given
 * width in proportion to one, two and three. The counting constructor stores the sizes and builds
 * one paint per color, and onDraw recomputes every segment on each draw, insetting them by 4
 * pixels and skipping zero counts.
 */
package com.calvilix.express.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three adjacent bars whose widths are proportional to the given counts.
 */
public class JDView extends View {

	private int blackColor = 0xff000000;
	private int whiteColor = 0xffb9c839;
	private int blueColor = 0xff67c6d9;
	private int redColor = 0xffeb7159;
	private RectF rectf;
	private float arc_y = 0;
	private float tb;
	private int score;
	private int score_text;
	private int one;
	private int two;
	private int three;
	private float width;
	private int height;

	private Paint paint_black;
	private Paint paint_white;
	private Paint paint_blue;
	private Paint paint_red;
	public JDView(Context context,int one,int two,int three,int width,int height) {
		super(context);
		this.one = one;
		this.two = two;
		this.three = three;
		this.width = width;
		this.height = height;
		paint_black = new Paint();
		paint_black.setColor(blackColor);
		
		paint_white = new Paint();
		paint_white.setColor(whiteColor);
		
		paint_blue = new Paint();
		paint_blue.setColor(blueColor);
		
		paint_red = new Paint();
		paint_red.setColor(redColor);
		
	}

	public JDView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cha = 4;//差距
		if(two != 0){
			cha = cha + 4;
		}
		if(three != 0){
			cha = cha + 8;
		}
		int all = one + two + three;
		// Each share is the count over the total, so counts 1, 1, 2 with width 200 give widthOne
		// 50 and widthTwo 50.
		double tem = ((double)one)/(double)all;
		float widthOne = (float)(width * tem);
		
		canvas.drawRect(4, 4, widthOne, height-4, paint_white);
		double tem2 = ((double)two)/(double)all;
		float widthTwo = (float)(width * tem2);
		if(two != 0){//为0时不画
			// The blue segment starts 4 pixels past the first, spanning 54 to 104 in that example.
			canvas.drawRect(widthOne +4, 4, widthOne + 4+widthTwo, height-4, paint_blue);
		}
		
		double tem3 = ((double)three)/(double)all;
		if(three != 0){//为0时不画
			// The red segment fills from widthOne+widthTwo+8 to width+8, 108 to 208 in the
			// example, instead of using its own share.
			canvas.drawRect(widthOne+widthTwo+8, 4, width+8 , height-4, paint_red);
		}
		
		
	}

	
}
