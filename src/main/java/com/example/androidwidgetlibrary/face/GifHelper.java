/*
 * Decodes a whole GIF into a list of full-canvas ARGB bitmaps in one pass. read buffers the
 * stream, checks the header, then walks the blocks. A graphic control extension sets disposal and
 * transparency for the next image only. Each image descriptor is LZW-decoded and painted onto one
 * shared canvas, which is then copied into a new bitmap. The canvas, the last frame's rectangle
 * and its disposal carry over from frame to frame, so frames must be decoded in file order.
 */
package com.example.androidwidgetlibrary.face;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：read 读入整个 GIF（87a/89a）并解出每一帧（按帧的处置方式和透明色叠到整幅画布上），
 * getImage 为第一帧，nextBitmap 依次取后面的帧（到末尾后从头再来）。
 */
public class GifHelper {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Limit on LZW codes (12-bit codes give 4096 values) and the size of the prefix and suffix
	 * tables.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	/**
	 * Whole input; it is filled and cleared within read, and every parse method indexes it
	 * directly through pos.
	 */
	private byte[] data;
	private int pos;
	private int status;

	private int width;
	private int height;
	private int[] gct;
	private int bgIndex;

	/** 下一帧的图形控制扩展 */
	private int dispose;
	private boolean transparency;
	private int transIndex;

	/**
	 * The canvas: width*height pixels, row-major. lastImage is a copy taken before the latest
	 * frame was painted, which disposal 3 restores.
	 */
	private int[] image;
	private int[] lastImage;
	private int lastDispose;
	private int lastBgColor;
	private int lastX, lastY, lastW, lastH;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private int frameIndex;

	public int read(InputStream is) {
		// Resets all per-file state so one helper can read several files one after another.
		frames.clear();
		frameIndex = 0;
		lastDispose = 0;
		lastImage = null;
		status = STATUS_OK;
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
			is.close();
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		pos = 0;
		// The parsers do no bounds checks, so reading past the end of a truncated file surfaces as
		// ArrayIndexOutOfBoundsException here.
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// 截断的文件：保留已解出的帧
			if (frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		// The raw bytes are dropped once decoded; only the bitmaps are kept.
		data = null;
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * 第一帧
	 */
	public Bitmap getImage() {
		frameIndex = 0;
		return frames.isEmpty() ? null : frames.get(0);
	}

	/**
	 * 下一帧
	 */
	public Bitmap nextBitmap() {
		if (frames.isEmpty()) {
			return null;
		}
		// Wraps around; for example, with 3 frames, index 2 becomes (2+1)%3 = 0.
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	private int readByte() {
		// Masked so bytes read as 0..255 instead of negative.
		return data[pos++] & 0xff;
	}

	private int readShort() {
		int lo = readByte();
		// Little-endian: the bytes 0x40 0x01 give 0x0140 = 320.
		return lo | (readByte() << 8);
	}

	private void readHeader() {
		// 13 bytes is the 6-byte signature and version plus the 7-byte logical screen descriptor.
		// Only "GIF" is checked; the version bytes are skipped by pos = 6.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		bgIndex = readByte();
		readByte();
		if ((packed & 0x80) != 0) {
			// The low 3 bits n give 2^(n+1) colours: n = 7 gives 256, n = 0 gives 2.
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
	}

	private int[] readColorTable(int ncolors) {
		// Always 256 entries, so any byte index is in range even for a smaller table. The unread
		// entries stay 0, which setPixels treats as transparent.
		int[] table = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void readContents() {
		while (status == STATUS_OK) {
			int code = readByte();
			switch (code) {
			// 0x2C starts an image, 0x21 an extension (0xF9 being graphic control), and 0x3B is
			// the trailer that ends the file.
			case 0x2C:
				readImage();
				break;
			case 0x21:
				if (readByte() == 0xF9) {
					readGraphicControlExt();
				} else {
					skipBlocks();
				}
				break;
			case 0x3B:
				return;
			default:
				// Any other byte stops the loop through status; frames already decoded are kept.
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	private void readGraphicControlExt() {
		readByte();
		int packed = readByte();
		// Bits 2 to 4 hold the disposal method; the delay (readShort) and the terminator byte are
		// skipped.
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		readShort();
		transIndex = readByte();
		readByte();
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			// Jumps over each sub-block until the zero-length terminator.
			pos += size;
		}
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		// A local colour table overrides the global one for this frame only.
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int save = 0;
		if (transparency) {
			save = act[transIndex];
			// Transparency works by zeroing that colour, which setPixels skips. It is restored
			// after painting because act may be the shared global table.
			act[transIndex] = 0;
		}
		byte[] pixels = decodeImageData(iw * ih);
		setPixels(pixels, act, ix, iy, iw, ih, interlace);
		// createBitmap copies the canvas, so painting later frames into image leaves earlier
		// bitmaps unchanged.
		frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
		if (transparency) {
			act[transIndex] = save;
		}
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// Disposal 2 later fills with the global background colour, or with 0 (transparent) when
		// this frame used transparency.
		lastBgColor = gct != null && !transparency ? gct[bgIndex] : 0;
		// Graphic control settings apply to one image only, so they are cleared for the next.
		dispose = 0;
		transparency = false;
		transIndex = 0;
	}

	private void setPixels(byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
		// 先按上一帧的处置方式还原画布：2 为清成背景色，3 为回到上一帧之前
		if (lastDispose == 2) {
			for (int y = lastY; y < lastY + lastH && y < height; y++) {
				for (int x = lastX; x < lastX + lastW && x < width; x++) {
					image[y * width + x] = lastBgColor;
				}
			}
		} else if (lastDispose == 3 && lastImage != null) {
			// Disposal 3 swaps in the copy taken before the previous frame was painted.
			image = lastImage.clone();
		}
		lastImage = image.clone();
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			// Interlaced rows come in four passes: starts 0, 4, 2, 1 with steps 8, 8, 4, 2. With
			// ih = 10, the source rows map to 0,8 | 4 | 2,6 | 1,3,5,7,9.
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= height) {
				continue;
			}
			int dx = line * width + ix;
			// Clipped at the end of the canvas row, so a frame wider than the canvas does not wrap
			// into the next row.
			int dlim = Math.min(dx + iw, (line + 1) * width);
			int sx = i * iw;
			while (dx < dlim) {
				int c = act[pixels[sx++] & 0xff];
				// Colour 0 (a transparent or unused index) leaves the canvas pixel from earlier
				// frames showing.
				if (c != 0) {
					image[dx] = c;
				}
				dx++;
			}
		}
	}

	/**
	 * LZW 解压一帧的颜色索引
	 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		int minCodeSize = readByte();
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		int size;
		// The sub-blocks are joined into one byte array so codes can straddle block borders.
		while ((size = readByte()) > 0) {
			blocks.write(data, pos, size);
			pos += size;
		}
		byte[] block = blocks.toByteArray();

		// With a minimum code size of 8, clear is 256, end is 257, the first free code is 258, and
		// codes start 9 bits wide.
		int clear = 1 << minCodeSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int bi = 0;
		int top = 0;
		int first = 0;
		int pi = 0;
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					if (bi >= block.length) {
						break;
					}
					// Codes are packed least-significant bit first, so each new byte goes above
					// the bits already held.
					datum += (block[bi++] & 0xff) << bits;
					bits += 8;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free entry, or the end code, stops decoding; pixels not
				// reached stay index 0.
				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear has no predecessor and is output as a single pixel.
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code not yet in the table stands for the previous string plus its own first
				// pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the chain from the last pixel to the first; the stack then pops them in
				// display order.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// The width grows when available reaches 2^codeSize. For example, mask 511
					// with available 512 becomes mask 1023 with 10-bit codes. Growth stops at 12
					// bits.
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// One pixel is popped per loop pass; new codes are read only once the stack is empty.
			top--;
			pixels[pi++] = pixelStack[top];
		}
		return pixels;
	}
}
