/*
 * Downloads an HTTP resource through the inherited data source while copying each received byte
 * into a local file at the same offset, then serves reads from that file once the download counts
 * as complete. The first open() records the full length and opens the file at the path from
 * setLocalSavePath(). Each close() records the range just read, merges ranges from offset zero and
 * checks coverage. destroy() releases the file handle.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * DefaultHttpDataSource with local cache.
 */
public class CachedHttpDataSource extends DefaultHttpDataSourceEx {
    /**
     * Share of contentLength that cached bytes must reach for close() to accept an early finish;
     * for a length of 1000 the threshold is 950.
     */
    private static final float CACHE_COMPLETE_PERCENTAGE = 0.95f;
    private static String TAG = "CachedHttp";

    /**
     * Full length: start position plus the reported byte count, set on the first open, or
     * C.LENGTH_UNSET when unknown.
     */
    private long contentLength;
    /**
     * Byte ranges already written to the file, sorted by start; created by the first close() with
     * an open file.
     */
    @Nullable
    private ArrayList<Segment> mCachedSegments;
    @Nullable
    private RandomAccessFile mCachedFile;
    @Nullable
    private CachedHttpDataSourceListener mCacheProgressListener;
    private boolean mCacheComplete;
    @Nullable
    private Uri mUri;
    @Nullable
    private String savedPath;

    /**
     *
     * @param userAgent        The User-Agent string that should be used.
     * @param connectTimeoutMillis The connection timeout that should be used when requesting remote
     *                         data, in milliseconds. A timeout of zero is interpreted as an infinite
     *                         timeout.
     * @param readTimeoutMillis    The read timeout that should be used when requesting remote data,
     *                         in milliseconds. A timeout of zero is interpreted as an infinite
     *                         timeout.
     * @param allowCrossProtocolRedirects Whether cross-protocol redirects (i.e. redirects from HTTP
     *                         to HTTPS and vice versa) are enabled.
     * @param defaultRequestProperties The default request properties to be used.
     */
    public CachedHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
            boolean allowCrossProtocolRedirects, @Nullable RequestProperties defaultRequestProperties) {
        super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties,
                null, false);
        TAG = "CachedHttp@" + hashCode();
    }

    @Override
    public void close() {
        // The file stays open and super.close() is skipped, since later open() calls seek and read
        // this same file.
        if (mCacheComplete) {
            Log.d(TAG, "Ignore close() when reading cached file");
            return;
        } else if (mCachedFile != null) {
            Log.d(TAG, "Close current reading bytesRead = " + bytesRead);
            // Records the range this open covered, from the requested position for the number of
            // bytes read, so repeated partial reads add up.
            updateCachedSegments(dataSpec.position, bytesRead);

            Segment mergedCache = mergeCachedSegments();

            // Merging starts from an empty segment at zero, so the start is always zero and this
            // checks for one run over the whole resource.
            if (mergedCache.start == 0 && mergedCache.length > 0 && mergedCache.length == contentLength) {
                mCacheComplete = true;
                Log.d(TAG, "Cache file assembling complete.");
                notifyCacheComplete();
            } else {
                long totalCached = totalCachedLength();
                // The list holds at least the segment just added. Example: length 1000 with only
                // [0, 960] merges to 960, short of 1000, but 960 >= 950, so the cache counts as
                // complete.
                if (mCachedSegments.get(0).start == 0 && contentLength > 0 &&
                        totalCached >= contentLength * CACHE_COMPLETE_PERCENTAGE) {
                    Log.w(TAG, String.format("Premature cache complete, len=%d, cached=%d",
                            contentLength, totalCached));
                    mCacheComplete = true;
                    notifyCacheComplete();
                } else {
                    Log.d(TAG, String.format("close: cache not completed yet, total=%d cached=%d",
                            contentLength, totalCached));

                    if (mCacheProgressListener != null) {
                        mCacheProgressListener.onHttpDataSourceDownloadProgress(totalCached, contentLength);
                    }
                }
            }
        }

        super.close();
    }

    /**
     * Release local file descriptor. File on FS will be survived after this.
     */
    public void destroy() {
        if (mCachedFile != null) {
            try {
                mCachedFile.close();
                mCachedFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Uri getUri() {
        // mUri is captured on the first network open and kept, so the URI stays available while
        // reading from the cache.
        if (mUri != null) {
            return mUri;
        } else {
            return super.getUri();
        }
    }

    @Override
    public long open(DataSpec dataSpec) {
        long bytesRequired;
        if (mCacheComplete) {
            // No request is made: the remaining length comes from the stored contentLength, e.g.
            // 1000 minus position 300 gives 700.
            bytesRequired = contentLength - dataSpec.position;
            // Move cursor to the requested position
            try {
                mCachedFile.seek(dataSpec.position);
                Log.d(TAG, "File cache open() start pos = " + dataSpec.position + ", content len = " + contentLength);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            bytesRequired = super.open(dataSpec);
            Log.d(TAG, "Http open() called with: dataSpec = [" + dataSpec + "], bytesToRead = " + bytesRequired);

            try {
                // Only the first open sets contentLength. The start position is added back so it
                // is the full length.
                if (mCachedFile == null) {
                    contentLength = bytesRequired == C.LENGTH_UNSET ? bytesRequired
                            : dataSpec.position + bytesRequired;
                    mUri = dataSpec.uri;

                    // setLocalSavePath() must be called first; any exception in this block is
                    // caught below and only printed.
                    if (savedPath == null || savedPath.isEmpty()) {
                        throw new IllegalArgumentException("Saving path for downloaded file is not set yet.");
                    }
                    mCachedFile = new RandomAccessFile(savedPath, "rw");
                }

                // Aligning the file pointer with the requested position makes readInternal() write
                // each network byte at its own offset in the file.
                mCachedFile.seek(dataSpec.position);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        return bytesRequired;
    }

    @Override
    public void skipFully(long bytesToSkip, DataSpec dataSpec) throws IOException {
        super.skipFully(bytesToSkip, dataSpec);

        if (bytesToSkip != 0) {
            Log.d(TAG, "skipFully() called bytesToSkip = " + bytesToSkip);
        }
    }

    @Override
    public int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        if (mCacheComplete) {
            // Served straight from the file, positioned by open(); the network stream is not
            // touched.
            return mCachedFile.read(buffer, offset, readLength);
        }

        if (readLength == 0) {
            return 0;
        }

        // With a known length, reads are capped at what remains, e.g. 100 requested with 40 left
        // reads at most 40.
        if (bytesToRead != C.LENGTH_UNSET) {
            long bytesRemaining = bytesToRead - bytesRead;
            if (bytesRemaining == 0) {
                Log.i(TAG, "readInternal: nothing to read");
                return C.RESULT_END_OF_INPUT;
            }
            readLength = (int) Math.min(readLength, bytesRemaining);
        }

        int read = inputStream.read(buffer, offset, readLength);
        if (read == -1) {
            Log.i(TAG, "readInternal: EOF");
            if (bytesToRead != C.LENGTH_UNSET) {
                // End of stream reached having not read sufficient data.
                throw new EOFException();
            }
            return C.RESULT_END_OF_INPUT;
        } else if (mCachedFile != null) {
            // Only the bytes actually received are written, at the file pointer advanced by
            // earlier writes.
            mCachedFile.write(buffer, offset, read);
        }

        bytesRead += read;
        if (mCacheProgressListener != null) {
            if (bytesRead > contentLength) {
                bytesRead = contentLength;
            }
            mCacheProgressListener.onHttpDataSourceDownloadProgress(bytesRead, contentLength);
        }

        bytesTransferred(read);
        return read;
    }

    // ------------------------

    public void setDownloadListener(CachedHttpDataSourceListener listener) {
        mCacheProgressListener = listener;
    }

    public void setLocalSavePath(String savePath) {
        savedPath = savePath;
    }

    // ------------------------

    private void notifyCacheComplete() {
        if (mCacheProgressListener != null) {
            mCacheProgressListener.onHttpDataSourceDownloadProgress(contentLength, contentLength);
            mCacheProgressListener.onHttpDataSourceDownloadComplete(savedPath);
        }
    }

    private long totalCachedLength() {
        long total = 0;
        for (Segment segment : mCachedSegments) {
            total += segment.length;
        }
        return total;
    }

    /**
     * Drops the first exact match of [offset, len], then inserts after every segment whose start
     * is not greater, keeping the list sorted. Example: with [0,100] and [500,50], adding [200,80]
     * goes at index 1.
     */
    private void updateCachedSegments(long offset, long len) {
        if (mCachedSegments == null) {
            mCachedSegments = new ArrayList<>();
        }

        for (int i = 0; i < mCachedSegments.size(); i++) {
            Segment segment = mCachedSegments.get(i);

            if (segment.start > offset) {
                break;
            }

            if (segment.start == offset && segment.length == len) {
                mCachedSegments.remove(i);
                Log.d(TAG, String.format("updateCachedSegments: remove duplicated old cached segment [%d, %d]",
                        offset, len));
                break;
            }
        }

        int insertPos;
        for (insertPos = 0; insertPos < mCachedSegments.size(); insertPos++) {
            Segment segment = mCachedSegments.get(insertPos);

            if (segment.start > offset) {
                break;
            }
        }
        Log.d(TAG, String.format("updateCachedSegments: add cached segment [%d, %d]",
                offset, len));
        mCachedSegments.add(insertPos, new Segment(offset, len));
    }

    /**
     * Absorbs each sorted segment that overlaps or touches the run so far and stops at the first
     * gap, e.g. [0,600] then [700,300] yields [0,600]. A null or empty list yields [0,0].
     */
    private Segment mergeCachedSegments() {
        Segment mergedCache = new Segment(0, 0);

        if (mCachedSegments == null || mCachedSegments.size() == 0) {
            return mergedCache;
        }

        for (int i = 0; i < mCachedSegments.size(); i++) {
            Segment currentCache = mCachedSegments.get(i);
            if (mergedCache.canMergeWith(currentCache)) {
                mergedCache.mergeWith(currentCache);
                Log.d(TAG, String.format("checkCachedFileCompletion: mergh with[%d, %d] and become [%d, %d]",
                        currentCache.start, currentCache.length, mergedCache.start, mergedCache.length));
            } else {
                Log.d(TAG, String.format("checkCachedFileCompletion: cannot merge [%d, %d] with [%d, %d], found incomplete",
                        mergedCache.start, mergedCache.length, currentCache.start, currentCache.length));
                break;
            }
        }

        return mergedCache;
    }

    public static class Segment {
        public long start;
        public long length;

        public Segment(long start, long length) {
            this.start = start;
            this.length = length;
        }

        /**
         * True when the earlier segment's end reaches the later one's start; touching counts, so
         * [0,600] and [600,100] can merge since 600 >= 600.
         */
        public boolean canMergeWith(Segment that) {
            if (this.start < that.start) {
                return this.start + this.length >= that.start;
            }

            return that.start + that.length >= this.start;
        }

        /**
         * Keeps the smaller start and extends the length only when that ends later, e.g. [0,600]
         * merged with [500,200] becomes [0,700].
         */
        public void mergeWith(Segment that) {
            long newStart = this.start > that.start ? that.start : this.start;
            long newLength = that.start + that.length > this.start + this.length ?
                    (that.start + that.length - newStart) : this.length;
            this.start = newStart;
            this.length = newLength;
        }
    }

    /**
     * Receives progress as bytes cached out of the total, and the local file path once close()
     * marks the cache complete.
     */
    public interface CachedHttpDataSourceListener {
        void onHttpDataSourceDownloadProgress(long current, long total);

        void onHttpDataSourceDownloadComplete(String savedPath);
    }
}
