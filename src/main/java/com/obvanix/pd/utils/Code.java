/*
 * Renders a copy of a bitmap with two centred text lines and a red bracketed time stamp near the
 * lower left. createBitmap measures each string, then a padding helper writes the draw position
 * into shared fields. Each helper call must therefore come right after that string's width is
 * measured and before the string is drawn.
 */
package com.obvanix.pd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * @Description: 在图片上绘制上下两行文字和底部时间
 */
public class Code {

	/**
	 * Upper bound in pixels for the time text width; wider text is squeezed horizontally until it
	 * fits.
	 */
	private int BasicWidth = 225;
	private int width;
	private int height;
	private int widthTop;
	private int widthBttom;
	private int padding_left;
	
	private int padding_top;

	public Bitmap createBitmap(String topStr, Bitmap bitmap,String bottomStr,String time) {    
		Bitmap bmp;
		int width = bitmap.getWidth();   
		int height = bitmap.getHeight();
		this.width = width;
		this.height = height; 
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		/* 设置图片背景 */
		Canvas canvas = new Canvas(bmp);
		// 位图属性
		Paint paintBitmap = new Paint();
		// 开启抖动处理
		paintBitmap.setDither(true);
		// 对位图进行滤波处理
		paintBitmap.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), paintBitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setTextSize(50);
		/* 绘制上面的文字 */
		Rect topBound = new Rect();
		paint.getTextBounds(topStr, 0, topStr.length(), topBound);
		widthTop = topBound.width();
		paddingTop();
		canvas.drawText(topStr, padding_left, padding_top, paint);
		/* 绘制下面的文字 */
		Rect bottomBound = new Rect();
		paint.getTextBounds(bottomStr, 0, bottomStr.length(), bottomBound);
		widthBttom = bottomBound.width();
		paddingBottom();
		canvas.drawText(bottomStr, padding_left, padding_top, paint);

		/* 绘制底部时间 */
		Rect bound = new Rect();
		String timeStr = "["+time+"]";
		paint.getTextBounds(timeStr, 0, timeStr.length(), bound);
		float textScaleX = 1.0f;
		// Each pass scales by 0.8: a 300 px stamp becomes about 240, then about 192, stopping once
		// below 225.
		while (bound.width() >= BasicWidth) {
			textScaleX *= 0.8f;
			paint.setTextScaleX(textScaleX);
			paint.getTextBounds(timeStr, 0, timeStr.length(), bound);
		}
		paint.setColor(Color.RED);//这里的含义是红色
		canvas.drawText(timeStr,65,height - bound.bottom - 20,paint);
		//保存和恢复
		canvas.save();
		canvas.restore();
		return bmp;
	}

	private void paddingTop(){
		// Example: width 1000 and text width 400 give left 300; height 900 gives baseline 340.
		padding_left = (this.width / 2) - (this.widthTop /2);
		padding_top = (this.height / 3) + 40;
	}
	private void paddingBottom(){
		padding_left = (this.width / 2) - (this.widthBttom /2);
		// Same centring; height 900 gives baseline 470, below the top line's 340.
		padding_top = (this.height / 2) + 20;
	}
}
