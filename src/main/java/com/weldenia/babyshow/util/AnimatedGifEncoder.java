/*
 * Builds an animated GIF file frame by frame from Android bitmaps, with the open stream, the
 * first-frame flag, the repeat count and the current delay shared between calls. start opens the
 * file and writes the signature. The first addFrame also writes the logical screen and, when
 * repeat is zero or more, the loop block. Every addFrame writes a delay block, a local colour
 * table and the compressed indices. finish writes the trailer, closes the file and clears the
 * stream, after which addFrame and finish return false until start runs again.
 */
package com.weldenia.babyshow.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an animated GIF89a file: start, then setDelay and addFrame for each frame, then finish.
 * Each frame gets its own colour table of at most 256 colours, chosen by median cut, and is
 * LZW-compressed.
 */
public class AnimatedGifEncoder {
	private OutputStream out;
	/**
	 * Read only while the first frame is written, so setRepeat has no effect once a frame has been
	 * added.
	 */
	private int repeat = -1;
	private int delay;
	private boolean firstFrame;

	/** 0 loops for ever, n plays n more times, -1 (the default) plays once. */
	public void setRepeat(int iter) {
		repeat = iter;
	}

	/** Delay in milliseconds for the frames added after this call. */
	public void setDelay(int ms) {
		// Rounds to hundredths of a second: 125 ms gives 12.5, rounded to 13, which GifHelper
		// reads back as 130 ms.
		delay = Math.round(ms / 10f);
	}

	public boolean start(String file) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write("GIF89a".getBytes("US-ASCII"));
			firstFrame = true;
			return true;
		} catch (IOException e) {
			out = null;
			return false;
		}
	}

	public boolean addFrame(Bitmap image) {
		if (out == null || image == null) {
			return false;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			if (firstFrame) {
				// Logical screen of the first frame's size, with no global colour table.
				writeShort(w);
				writeShort(h);
				out.write(new byte[] { 0x70, 0, 0 });
				if (repeat >= 0) {
					out.write(new byte[] { 0x21, (byte) 0xff, 11 });
					out.write("NETSCAPE2.0".getBytes("US-ASCII"));
					out.write(new byte[] { 3, 1 });
					writeShort(repeat);
					out.write(0);
				}
				firstFrame = false;
			}
			out.write(new byte[] { 0x21, (byte) 0xf9, 4, 0 });
			writeShort(delay);
			out.write(new byte[] { 0, 0 });

			int[] lut = new int[32768];
			int[] palette = quantize(pixels, lut);
			// Smallest power of two that holds the palette: 1 colour gives 1 bit, 3 colours give 2
			// bits, 256 colours give 8.
			int bits = 1;
			while ((1 << bits) < palette.length) {
				bits++;
			}
			out.write(0x2c);
			writeShort(0);
			writeShort(0);
			writeShort(w);
			writeShort(h);
			out.write(0x80 | (bits - 1));
			for (int i = 0; i < (1 << bits); i++) {
				int c = i < palette.length ? palette[i] : 0;
				out.write(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
			}
			byte[] indices = new byte[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				indices[i] = (byte) lut[key(pixels[i])];
			}
			// The GIF minimum code size may not be below 2, so one- and two-colour frames still
			// use 2.
			writeLzw(indices, Math.max(2, bits));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean finish() {
		if (out == null) {
			return false;
		}
		try {
			out.write(0x3b);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			out = null;
		}
	}

	/** A colour reduced to 5 bits a channel. */
	private static int key(int argb) {
		// Keeps the top five bits of red, green and blue and drops alpha: for 0xFFC86432, that is
		// (200, 100, 50), the key is 25 << 10 | 12 << 5 | 6 = 25990.
		return ((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x3e0) | ((argb >> 3) & 0x1f);
	}

	private static int channel(int key, int shift) {
		int c = (key >> shift) & 31;
		// Widens a five-bit value back to eight bits by repeating its top bits: 25 becomes 200 | 6
		// = 206, 31 becomes 255 and 0 stays 0.
		return (c << 3) | (c >> 2);
	}

	/**
	 * Median cut over the colours present: the box with the widest channel range is split at its
	 * median until there are 256 boxes or none can be split. Fills lut (reduced colour to palette
	 * index) and returns the palette, each entry the count-weighted mean of its box.
	 */
	private static int[] quantize(int[] pixels, int[] lut) {
		final int[] counts = new int[32768];
		for (int p : pixels) {
			counts[key(p)]++;
		}
		List<Integer> colours = new ArrayList<Integer>();
		// Keys are added in ascending order, so every box is a range of this one list, and sorting
		// a box's sublist reorders only that range of the backing list.
		for (int k = 0; k < counts.length; k++) {
			if (counts[k] > 0) {
				colours.add(k);
			}
		}
		// A box is {start, end, widest channel range, that channel's shift} over colours.
		List<int[]> boxes = new ArrayList<int[]>();
		boxes.add(measure(colours, 0, colours.size()));
		while (boxes.size() < 256) {
			int[] widest = boxes.get(0);
			for (int[] box : boxes) {
				if (box[2] > widest[2]) {
					widest = box;
				}
			}
			// A widest range of zero means every box holds a single colour, so splitting stops
			// with fewer than 256 palette entries.
			if (widest[2] == 0) {
				break;
			}
			final int shift = widest[3];
			Collections.sort(colours.subList(widest[0], widest[1]), new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return ((a >> shift) & 31) - ((b >> shift) & 31);
				}
			});
			// A box with a range above zero holds at least two colours, so both halves are
			// non-empty: a box over [0, 5) splits into [0, 2) and [2, 5).
			int middle = (widest[0] + widest[1]) / 2;
			boxes.set(boxes.indexOf(widest), measure(colours, widest[0], middle));
			boxes.add(measure(colours, middle, widest[1]));
		}
		int[] palette = new int[boxes.size()];
		for (int b = 0; b < palette.length; b++) {
			long r = 0, g = 0, bl = 0, n = 0;
			for (int i = boxes.get(b)[0]; i < boxes.get(b)[1]; i++) {
				int k = colours.get(i);
				lut[k] = b;
				r += (long) channel(k, 10) * counts[k];
				g += (long) channel(k, 5) * counts[k];
				bl += (long) channel(k, 0) * counts[k];
				n += counts[k];
			}
			palette[b] = n == 0 ? 0 : (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
		}
		return palette;
	}

	private static int[] measure(List<Integer> colours, int start, int end) {
		int[] box = { start, end, 0, 0 };
		for (int shift = 0; shift <= 10; shift += 5) {
			int min = 31, max = 0;
			for (int i = start; i < end; i++) {
				int c = (colours.get(i) >> shift) & 31;
				min = Math.min(min, c);
				max = Math.max(max, c);
			}
			if (max - min > box[2]) {
				box[2] = max - min;
				box[3] = shift;
			}
		}
		return box;
	}

	/** LZW with variable code sizes up to 12 bits, cleared when the table is full. */
	private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// With minimum size m the clear code is 2^m, the end code 2^m + 1, and new entries start
		// at 2^m + 2; for m = 2 these are 4, 5 and 6.
		int clear = 1 << minCodeSize;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int bitBuffer = clear, bitCount = codeSize;
		int prefix = indices[0] & 0xff;
		for (int i = 1; i <= indices.length; i++) {
			int code;
			if (i < indices.length) {
				int k = indices[i] & 0xff;
				Integer found = table.get(prefix << 8 | k);
				if (found != null) {
					prefix = found;
					continue;
				}
				code = prefix;
				prefix = k;
				if (next < 4096) {
					table.put(code << 8 | k, next++);
				}
			} else {
				code = prefix;
			}
			bitBuffer |= code << bitCount;
			bitCount += codeSize;
			// Codes are packed least significant bit first; write(int) keeps only the low byte,
			// and the shift leaves the bits not yet written.
			while (bitCount >= 8) {
				data.write(bitBuffer);
				bitBuffer >>>= 8;
				bitCount -= 8;
			}
			if (next == 4096 && i < indices.length) {
				bitBuffer |= clear << bitCount;
				bitCount += codeSize;
				table.clear();
				next = clear + 2;
				codeSize = minCodeSize + 1;
			} else if (next > (1 << codeSize) && codeSize < 12) {
				// The width grows once next passes 2^width, up to 12 bits: with m = 2 and width 3,
				// it becomes 4 when next passes 8.
				codeSize++;
			}
		}
		bitBuffer |= (clear + 1) << bitCount;
		bitCount += codeSize;
		while (bitCount > 0) {
			data.write(bitBuffer);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
		out.write(minCodeSize);
		byte[] bytes = data.toByteArray();
		for (int off = 0; off < bytes.length; off += 255) {
			int n = Math.min(255, bytes.length - off);
			out.write(n);
			out.write(bytes, off, n);
		}
		out.write(0);
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
