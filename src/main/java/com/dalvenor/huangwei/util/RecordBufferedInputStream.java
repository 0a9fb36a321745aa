/*
 * Counts the bytes consumed through a BufferedInputStream since creation or the last reset, so a
 * caller can re-read exactly that span from its mark.
 */
package com.dalvenor.huangwei.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class RecordBufferedInputStream extends BufferedInputStream {
		public int totalLen = 0;
		public RecordBufferedInputStream(InputStream in) {
			super(in);
		}
		@Override
		public int read() throws IOException {
			// Counted before the read, so a read at end of stream (-1) still adds one.
			totalLen+=1;			
			return super.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			int readed = super.read(buffer);
			totalLen += readed;
			return readed;
		}

		@Override
		public synchronized int read(byte[] buffer, int offset,
				int byteCount) throws IOException {
			int readed = super.read(buffer, offset, byteCount);
			totalLen += readed;
			return readed;
		}

		@Override
		public long skip(long amount) throws IOException {
			long left = amount;
			long skiped = 0;
			// BufferedInputStream.skip may skip fewer bytes than asked, so this repeats until done
			// or until a call skips nothing; only bytes actually skipped are counted.
			while (left > 0) {
				skiped = super.skip(left);
				if (skiped < left) {
					GifFirstFrameReader.debugLog(String.format(
							"Try to skip %d bytes but in fact only skipped %d bytes, continue to skip %d bytes", left,
							skiped, left - skiped));
				}
				if (skiped <= 0) {
					break;
				}
				left -= skiped;
			}
			totalLen += amount - left;

			return amount - left;
		}

		@Override
		public synchronized void reset() throws IOException {
			totalLen = 0;
			super.reset();
		}
	}
