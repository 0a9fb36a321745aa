/*
 * Builds a one-frame GIF from the start of a GIF stream. getGifFirstFrameData walks the header,
 * the colour table and the extensions up to the end of the first image's data, while
 * RecordBufferedInputStream counts each byte consumed. It then rewinds to the mark, copies exactly
 * that many bytes and adds the 0x3B trailer unless the trailer was already read. getGifFirstFrame
 * decodes that buffer into a Bitmap.
 */
package com.dalvenor.huangwei.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("DefaultLocale")
public class GifFirstFrameReader {
	private static final String TAG = "GifFirstFrameReader";

	static void debugLog(String msg)
	{
	}
		
	public static byte[] getGifFirstFrameData(InputStream input) {
		byte[] bData = null;
		try {
			RecordBufferedInputStream ins = new RecordBufferedInputStream(input);
			// The mark limit is 1,038,336 bytes; if the first frame ends past it, reset throws,
			// the catch logs it and null is returned.
			ins.mark(1024*1014);
			ins.skip(6);
			// Little-endian 16-bit value: the bytes 0x40, 0x01 give 0x40 | 0x100 = 320.
			int lcdWidth = (ins.read() | (ins.read() << 8));
			int lcdHeight = (ins.read() | (ins.read() << 8));

			debugLog(String.format("Gif screen size = %d x %d",lcdWidth,lcdHeight));
			int fields = ins.read();
			boolean isGlobalColorTableUsed = (fields & 0x80) != 0; /*gct*/
			// The low 3 bits n give 2^(n+1) entries; n = 7 gives 256 entries, skipped as 768 RGB
			// bytes.
			int gctSize = (int) (2 << (fields & 7)); 
			ins.skip(2); // background color index and pixel aspect ratio
			
			if (isGlobalColorTableUsed) {
				debugLog(String.format("Gif global color table size = %d, skip %d bytes",gctSize,gctSize*3));
				ins.skip(gctSize*3);  /* Skip global color table */ 
			}

			boolean interestingExtensionContinuing = true;
			boolean endOfStreamReached = false;
			while (interestingExtensionContinuing) {
				int identifier = ins.read();

				switch (identifier) {
				// 0x21 introduces an extension; each branch stops after the extension's
				// zero-length terminator, ready for the next block.
				case '!': {  /*Extension*/
					int label = ins.read();
					switch (label) {
					case 0x01: { /*Plain text extension*/
						int plainTextLen = ins.read();
						debugLog(String.format("Gif skip %d bytes of plan extension skiping",plainTextLen));
						ins.skip(plainTextLen);
						skipSubBlocks(ins);
						break;
					}
					case 0xff: {  /* Application Extension */
						int appExtLen = ins.read();
						ins.skip(appExtLen);  // skip the part 1
						debugLog(String.format("Gif skip %d bytes of application extension",appExtLen));
						skipSubBlocks(ins);  // and  goes part 2, done.
						break;
					}
					case 0xf9: {  /* graphics control extension */
						// Six bytes: the block size byte, 4 data bytes and the terminator.
						ins.skip(6);
						debugLog(String.format("Gif skip 6 bytes of graphics control extension"));
						break;
					}
					case 0xfe: {  /* comment extension */
						skipSubBlocks(ins);
						break;
					}
					default:
						debugLog("Meet uninteresting extension, skip them all");
						skipSubBlocks(ins);
						break;
					}
					break;
				}
				case '\054': {   // there is the image description
					//check image bounds
					int imageLeft = (ins.read() | (ins.read() << 8));
					int imageTop = (ins.read() | (ins.read() << 8));
					int imageWidth = (ins.read() | (ins.read() << 8));
					int imageHeight = (ins.read() | (ins.read() << 8));
					debugLog(String.format("Gif get first frame pos=[%d, %d] size=%d x %d",imageLeft,imageTop,imageWidth,imageHeight));
					//TODO: validate the bounds to image width?
					
					fields = ins.read();
					boolean isLocalColorTableUsed = (fields & 0x80) != 0; /*lct*/
					int lctSize = (int) Math.pow(2,(fields & 7) + 1);
					if (isLocalColorTableUsed) {
						debugLog(String.format("Gif local color table size = %d, skip %d bytes",lctSize,lctSize*3));
						ins.skip(lctSize*3);  /* skip the local color table */
					}
					ins.skip(1); //skip the LZW minimum code size

					//skip the image data sub-blocks
					int pc = ins.read();
					while (pc > 0){
						ins.skip(pc);
						pc = ins.read();
					}
					
					debugLog(String.format("Gif first frame read finishied, totally %d bytes",ins.totalLen));

					interestingExtensionContinuing = false;
					break;
				}

				// The trailer came before any image; it is already counted, so nothing is
				// appended.
				case '\073': { /* end of GIF marker */
					debugLog(String.format("Gif reach the EOS, one frame GIF?"));
					endOfStreamReached = true;
					interestingExtensionContinuing = false;
					break;
				}

				// Any other byte, including -1 at end of stream, ends the walk; the bytes read so
				// far are still copied, with a trailer added.
				default: {
					interestingExtensionContinuing = false;
					break;
				}
				}
			}

			//Copy everything read so far into a new buffer, appending the GIF trailer unless it was already read
			{
				int orgCount = ins.totalLen;
				// For example, 1500 bytes consumed with no trailer seen gives a 1501-byte buffer.
				int outputCount = endOfStreamReached?orgCount:orgCount+1;
				debugLog(String.format("Gif new one frame buffer with len=%d",outputCount));
				bData = new byte[outputCount];
				// reset also zeroes totalLen, so the read that follows counts the copy afresh from
				// the mark.
				ins.reset();
				ins.read(bData);
				if(!endOfStreamReached){
					debugLog(String.format("Gif append suffix 0x3b to new one frame buffer"));
					bData[outputCount-1] = 0x3b; //append the end of image 
				}
			}
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bData;
	}


	private static void skipSubBlocks(RecordBufferedInputStream ins) throws IOException {
		int pc = ins.read();
		while (pc > 0){
			ins.skip(pc);
			pc = ins.read();
		}
	}

	
	public static Bitmap getGifFirstFrame(InputStream input) {
		Bitmap bmp = null;
		try {
			byte[] bData = getGifFirstFrameData(input);
			// A null from getGifFirstFrameData throws here and is caught, so the result stays
			// null.
			bmp = BitmapFactory.decodeByteArray(bData, 0, bData.length);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bmp;
	}
}
