/*
 * Thin wrappers over GifHelper: getGif returns the decoded frames when read reports status 0, else
 * null; isGif asks a fresh reader.
 */
package com.weldenia.babyshow.util;

import java.io.InputStream;

public class CommonUtil {
	public static GifHelper.GifFrame[] getGif(InputStream is){
		GifHelper.GifFrame[] bufferedImage = null;
		final GifHelper reader = new GifHelper();
		int status = reader.read(is);
		// 0 表示读取成功
		if (status == 0){
			bufferedImage = reader.getFrames();
		}
		return bufferedImage;		
	}
	public static boolean isGif(InputStream is){
		final GifHelper reader = new GifHelper();
		return reader.isGif(is);
	}
}
