/*
 * Writes animated GIFs from lists of image paths with AnimatedGifEncoder. The int-rate jpgToGif
 * shrinks each picture through decodeFile, turns it 90 degrees and gives every frame one delay;
 * the int[] version adds full-size frames with a delay each. decodeFile reports its sample size in
 * the static scalenum, which the first form returns.
 */
package com.weldenia.babyshow.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifUtil {
	private static int scalenum;
	/**
	 * Returns the sample size of the last picture decoded, or 1 for an empty list; a picture that
	 * fails to decode makes src null and lands in the catch.
	 */
	public static int jpgToGif(String[] pics, String newPic, int rate) {
		// 将一系列JPG图片合成GIF图片
		try {
			Log.e("jpgToGif", "is connection =" + newPic);
			AnimatedGifEncoder e = new AnimatedGifEncoder();
			e.setRepeat(0);// 设置播放循环,0表示无数次循环
			e.start(newPic);
			
			scalenum =1;
			for (int i = 0; i < pics.length; i++) {
				e.setDelay(rate);
				File file = new File(pics[i]);
				
				
				Bitmap src;
				src = decodeFile(file);
				
				Matrix m = new Matrix(); 
		        m.setRotate(90, src.getWidth(), src.getHeight());
		        
				Bitmap bm2 = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
				src.recycle();
				src = bm2;
				
		        e.addFrame(src);
			}

			e.finish();

			return scalenum;
		} catch (Exception e1) {
			e1.printStackTrace();
			return scalenum;
		}
	}
	
	/**
	 * decodes image and scales it to reduce memory consumption
	 */
	private static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			
			scalenum = 1;
			// Grows the divisor while both sides stay at least 120. Example 1000x800: divisor 2
			// leaves 500x400, 3 leaves 166x133, then 166/4 is 41, so the sample size is 4.
			while (true) {
				if (width_tmp / scalenum < 120 || height_tmp / scalenum < 120)
					break;
				width_tmp /= scalenum;
				height_tmp /= scalenum;
				scalenum++;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			
			o2.inSampleSize = scalenum;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
			// A missing or unreadable file resets the scale to 1 and returns null.
			scalenum = 1;
		}
		return b;
	}
	
	public static void jpgToGif(String[] pics, String newPic, int[] rate){
		// 将一系列JPG图片合成GIF图片
		try {
			Log.i("jpgToGif", "is connection =" + newPic);
			AnimatedGifEncoder e = new AnimatedGifEncoder();
			e.setRepeat(1);// 设置播放循环,0表示无数次循环
			e.start(newPic);
			for (int i = 0; i < pics.length; i++) {
				// rate needs at least as many entries as pics.
				e.setDelay(rate[i]);
				Bitmap src = BitmapFactory.decodeFile(pics[i]);
				e.addFrame(src);
			}
			
			e.finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
	}
}
