/*
 * Turns a whole GIF stream into a list of full-canvas bitmaps. read buffers the input and walks
 * its blocks with a shared cursor (data and pos) through readByte, readShort, readTable and
 * readSubBlocks. It keeps the latest graphic control values until the next image uses them, draws
 * each image onto one running canvas and applies that image's disposal afterwards. getFrames
 * returns what read collected, and isGif checks only the six-byte signature.
 */
package com.weldenia.babyshow.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF file into its frames, each the whole picture as shown at that point of the
 * animation, with its delay in milliseconds.
 */
public class GifHelper {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	public static class GifFrame {
		public final Bitmap image;
		public final int delay;

		GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private List<GifFrame> frames = new ArrayList<GifFrame>();
	private byte[] data;
	private int pos;

	public boolean isGif(InputStream is) {
		try {
			byte[] head = new byte[6];
			int n = 0;
			// Reads one byte at a time until six arrive or the stream ends; a short stream leaves
			// zero bytes in head and fails both comparisons.
			while (n < 6 && is.read(head, n, 1) == 1) {
				n++;
			}
			String text = new String(head, "US-ASCII");
			return text.equals("GIF87a") || text.equals("GIF89a");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns STATUS_OK when at least one frame was decoded.
	 */
	public int read(InputStream is) {
		frames.clear();
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = is.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			is.close();
			data = buffer.toByteArray();
			pos = 0;
			// Fewer than six bytes makes this throw; the catch below then leads to
			// STATUS_FORMAT_ERROR, since no frame was added.
			String head = new String(data, 0, 6, "US-ASCII");
			if (!head.equals("GIF87a") && !head.equals("GIF89a")) {
				return STATUS_FORMAT_ERROR;
			}
			pos = 6;
			int width = readShort();
			int height = readShort();
			int packed = readByte();
			pos += 2;
			// A size field n means 2^(n+1) entries: 0 gives 2 colours and 7 gives 256.
			int[] globalTable = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : null;
			int[] canvas = new int[width * height];
			int delay = 0, transparent = -1, dispose = 0;
			while (true) {
				int block = readByte();
				if (block == 0x3b) {
					break;
				} else if (block == 0x21) {
					if (readByte() == 0xf9) {
						readByte();
						int flags = readByte();
						dispose = (flags >> 2) & 7;
						delay = readShort() * 10;
						int index = readByte();
						transparent = (flags & 1) != 0 ? index : -1;
						readByte();
					} else {
						readSubBlocks();
					}
				} else if (block == 0x2c) {
					int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
					int flags = readByte();
					int[] table = (flags & 0x80) != 0 ? readTable(2 << (flags & 7)) : globalTable;
					// Copied before drawing so that disposal method 3 can put the canvas back as
					// it was before this image.
					int[] before = canvas.clone();
					byte[] indices = decodeLzw(readByte(), iw * ih);
					int[] rows = rowOrder(ih, (flags & 0x40) != 0);
					for (int i = 0; i < ih; i++) {
						int y = iy + rows[i];
						for (int x = 0; x < iw && y < height && ix + x < width; x++) {
							int index = indices[i * iw + x] & 0xff;
							// Transparent pixels leave whatever the canvas already shows, so
							// partial images build on earlier frames.
							if (index != transparent) {
								canvas[y * width + ix + x] = table[index];
							}
						}
					}
					frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height,
							Bitmap.Config.ARGB_8888), delay));
					// Disposal is applied after the frame is captured: 2 clears the image's
					// rectangle to zero, 3 restores the copy.
					if (dispose == 2) {
						for (int y = iy; y < Math.min(height, iy + ih); y++) {
							for (int x = ix; x < Math.min(width, ix + iw); x++) {
								canvas[y * width + x] = 0;
							}
						}
					} else if (dispose == 3) {
						canvas = before;
					}
					delay = 0;
					transparent = -1;
					dispose = 0;
				} else {
					return STATUS_FORMAT_ERROR;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a truncated file reading past the end of data, ends decoding;
			// frames added so far are kept, and the result is STATUS_OK if there is at least one.
			e.printStackTrace();
		}
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	public GifFrame[] getFrames() {
		return frames.toArray(new GifFrame[frames.size()]);
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | readByte() << 8;
	}

	private int[] readTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | readByte() << 16 | readByte() << 8 | readByte();
		}
		return table;
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		// Each sub-block is a length byte followed by that many bytes; a zero length ends the list
		// and is consumed, leaving pos at the next block.
		for (int n; (n = readByte()) > 0; pos += n) {
			blocks.write(data, pos, n);
		}
		return blocks.toByteArray();
	}

	/** The picture row of each stored row; interlaced images store rows in four passes. */
	private static int[] rowOrder(int height, boolean interlaced) {
		int[] rows = new int[height];
		int i = 0;
		int[][] passes = interlaced ? new int[][] { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } }
				: new int[][] { { 0, 1 } };
		for (int[] pass : passes) {
			// For 10 interlaced rows the order is 0, 8, then 4, then 2, 6, then 1, 3, 5, 7, 9.
			for (int row = pass[0]; row < height; row += pass[1]) {
				rows[i++] = row;
			}
		}
		return rows;
	}

	private byte[] decodeLzw(int minCodeSize, int count) {
		// All sub-blocks are consumed before decoding, so pos is past this image even when
		// decoding stops early.
		byte[] in = readSubBlocks();
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize;
		int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int bits = 0, bitCount = 0, inPos = 0, outPos = 0;
		while (outPos < count) {
			while (bitCount < codeSize) {
				if (inPos >= in.length) {
					return out;
				}
				bits |= (in[inPos++] & 0xff) << bitCount;
				bitCount += 8;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			// The first code after a clear names a single index and adds no table entry.
			if (old == -1) {
				out[outPos++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int top = 0, c = code;
			// A code not yet in the table must be the previous string plus that string's own first
			// index, so the walk starts from old, and first is pushed as the last character.
			if (code >= next) {
				stack[top++] = (byte) first;
				c = old;
			}
			while (c >= clear) {
				stack[top++] = suffix[c];
				c = prefix[c];
			}
			first = suffix[c] & 0xff;
			stack[top++] = (byte) first;
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = (byte) first;
				next++;
				// The width grows when next reaches 2^width, up to 12 bits; at 4096 entries
				// nothing more is added until a clear code.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			while (top > 0 && outPos < count) {
				out[outPos++] = stack[--top];
			}
			old = code;
		}
		return out;
	}
}
