/*
 * Opens an HTTP connection for a DataSpec, follows redirects by hand, checks the status and
 * content type, works out how many bytes the open will deliver and serves them through read. open
 * must run before read or close, which take the request from dataSpec for their exceptions. The
 * connection, stream and byte counters are shared by open, read, skipFully and readInternal. close
 * releases the stream and connection and reports the end of the transfer only when an open got as
 * far as starting it.
 */
package com.google.android.exoplayer2.upstream

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.common.base.Predicate
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

/**
 * An HTTP data source like ExoPlayer's DefaultHttpDataSource whose request state (dataSpec,
 * inputStream, bytesToRead, bytesRead) and read steps (readInternal, skipFully) are open to
 * subclasses, so CachedHttpDataSource can copy what it reads into a local file.
 */
open class DefaultHttpDataSourceEx(
    private val userAgent: String?,
    private val connectTimeoutMillis: Int,
    private val readTimeoutMillis: Int,
    private val allowCrossProtocolRedirects: Boolean,
    private val defaultRequestProperties: HttpDataSource.RequestProperties?,
    private val contentTypePredicate: Predicate<String>?,
    private val keepPostFor302Redirects: Boolean
) : BaseDataSource(true), HttpDataSource {

    /**
     * In makeConnection these override defaultRequestProperties and are overridden by the
     * DataSpec's own headers.
     */
    private val requestProperties = HttpDataSource.RequestProperties()

    @JvmField
    protected var dataSpec: DataSpec? = null

    @JvmField
    protected var connection: HttpURLConnection? = null

    @JvmField
    protected var inputStream: InputStream? = null

    /**
     * Set once transferStarted has been reported, so close reports transferEnded only for such an
     * open.
     */
    @JvmField
    protected var opened = false

    /**
     * Status of the last, non-redirect answer; getResponseCode gives -1 with no connection or no
     * positive code.
     */
    @JvmField
    protected var responseCode = 0

    /** Bytes this open may read, or C.LENGTH_UNSET when the length is not known. */
    @JvmField
    protected var bytesToRead = 0L

    /** Bytes read since the open, counted from the requested position. */
    @JvmField
    protected var bytesRead = 0L

    /**
     * makeConnection returns the connection of the last url it tried, so this is the url after
     * redirects.
     */
    override fun getUri(): Uri? = connection?.let { Uri.parse(it.url.toString()) }

    override fun getResponseCode(): Int = if (connection == null || responseCode <= 0) -1 else responseCode

    /**
     * HttpURLConnection puts the status line under a null key, which is left out here.
     */
    override fun getResponseHeaders(): Map<String, List<String>> =
        connection?.headerFields?.filterKeys { it != null } ?: emptyMap()

    override fun setRequestProperty(name: String, value: String) {
        requestProperties.set(name, value)
    }

    override fun clearRequestProperty(name: String) {
        requestProperties.remove(name)
    }

    override fun clearAllRequestProperties() {
        requestProperties.clear()
    }

    override fun open(dataSpec: DataSpec): Long {
        // Counters are reset before anything can fail, so a failed open leaves both at 0.
        this.dataSpec = dataSpec
        bytesRead = 0
        bytesToRead = 0
        transferInitializing(dataSpec)

        val connection: HttpURLConnection
        try {
            connection = makeConnection(dataSpec)
            this.connection = connection
            responseCode = connection.responseCode
        } catch (e: IOException) {
            // The connection may already be stored when reading the status throws, so it is
            // dropped before the error is raised.
            closeConnectionQuietly()
            throw HttpDataSource.HttpDataSourceException.createForIOException(
                e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN
            )
        }
        val responseMessage = connection.responseMessage ?: ""

        // Anything but a 2xx answer fails the open, except a range starting past the end.
        if (responseCode < 200 || responseCode > 299) {
            val headers = connection.headerFields
            // 416 means the range starts at or past the end. If the position equals the size from
            // Content-Range, for example position 5000 of a 5000-byte document, the open succeeds
            // with nothing to read: it returns the requested length, or 0 when none was given, and
            // bytesToRead stays 0 so the first read ends input without touching a stream.
            if (responseCode == 416) {
                val documentSize = HttpUtil.getDocumentSize(connection.getHeaderField("Content-Range"))
                if (dataSpec.position == documentSize) {
                    opened = true
                    transferStarted(dataSpec)
                    return if (dataSpec.length != C.LENGTH_UNSET.toLong()) dataSpec.length else 0
                }
            }
            // The error body goes into the exception; if it cannot be read, an empty body is used
            // so the status error still surfaces.
            val errorBody = try {
                connection.errorStream?.readBytes() ?: ByteArray(0)
            } catch (e: IOException) {
                ByteArray(0)
            }
            closeConnectionQuietly()
            val cause: IOException? = if (responseCode == 416)
                DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE) else null
            throw HttpDataSource.InvalidResponseCodeException(
                responseCode, responseMessage, cause, headers, dataSpec, errorBody
            )
        }

        val contentType = connection.contentType
        // The type is checked only when both the header and a predicate exist; a rejected type
        // closes the connection before throwing.
        if (contentType != null && contentTypePredicate != null && !contentTypePredicate.apply(contentType)) {
            closeConnectionQuietly()
            throw HttpDataSource.InvalidContentTypeException(contentType, dataSpec)
        }

        // A 200 answer to a range request starts at 0, so the bytes before the position are
        // skipped.
        val bytesToSkip = if (responseCode == 200 && dataSpec.position != 0L) dataSpec.position else 0L
        val isCompressed = "gzip".equals(connection.getHeaderField("Content-Encoding"), ignoreCase = true)
        if (!isCompressed) {
            bytesToRead = if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
                dataSpec.length
            } else {
                val contentLength = HttpUtil.getContentLength(
                    connection.getHeaderField("Content-Length"),
                    connection.getHeaderField("Content-Range")
                )
                // Example: with no requested length, a 200 answer with Content-Length 10000 to a
                // request at position 4000 gives bytesToSkip 4000 and bytesToRead 6000.
                if (contentLength != C.LENGTH_UNSET.toLong()) contentLength - bytesToSkip else C.LENGTH_UNSET.toLong()
            }
        } else {
            // The decoded size of a gzip body is not in the headers, so only the requested length
            // is known, possibly C.LENGTH_UNSET.
            bytesToRead = dataSpec.length
        }

        try {
            var stream = connection.inputStream
            // Creating GZIPInputStream reads the gzip header from the connection, so it can fail
            // and sits inside the try.
            if (isCompressed) stream = GZIPInputStream(stream)
            inputStream = stream
        } catch (e: IOException) {
            closeConnectionQuietly()
            throw HttpDataSource.HttpDataSourceException(
                e, dataSpec, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
                HttpDataSource.HttpDataSourceException.TYPE_OPEN
            )
        }

        opened = true
        // The transfer is started before skipping because skipFully reports the dropped bytes
        // through bytesTransferred.
        transferStarted(dataSpec)

        try {
            skipFully(bytesToSkip, dataSpec)
        } catch (e: IOException) {
            closeConnectionQuietly()
            // An HttpDataSourceException from skipFully, such as the body ending before the
            // position, is rethrown unchanged; other failures are wrapped as open errors.
            if (e is HttpDataSource.HttpDataSourceException) throw e
            throw HttpDataSource.HttpDataSourceException(
                e, dataSpec, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
                HttpDataSource.HttpDataSourceException.TYPE_OPEN
            )
        }
        // May be C.LENGTH_UNSET, when neither the request nor the headers give a length.
        return bytesToRead
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return try {
            readInternal(buffer, offset, length)
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException.createForIOException(
                e, dataSpec!!, HttpDataSource.HttpDataSourceException.TYPE_READ
            )
        }
    }

    override fun close() {
        try {
            inputStream?.close()
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException(
                e, dataSpec!!, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
                HttpDataSource.HttpDataSourceException.TYPE_CLOSE
            )
        } finally {
            // Runs even when closing the stream throws, so the connection is always dropped and
            // the transfer ended.
            inputStream = null
            closeConnectionQuietly()
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }

    /** Reads and drops bytesToSkip bytes of the response, which began before the position. */
    @Throws(IOException::class)
    open fun skipFully(bytesToSkip: Long, dataSpec: DataSpec) {
        if (bytesToSkip == 0L) return
        val skipBuffer = ByteArray(4096)
        var remaining = bytesToSkip
        while (remaining > 0) {
            // Example: skipping 10000 bytes asks for 4096, 4096 and then 1808 when each read fills
            // its request.
            val readLength = minOf(remaining, skipBuffer.size.toLong()).toInt()
            val read = inputStream!!.read(skipBuffer, 0, readLength)
            // Checked after each blocking read so an interrupted load stops skipping.
            if (Thread.currentThread().isInterrupted) throw InterruptedIOException()
            if (read == -1) {
                throw HttpDataSource.HttpDataSourceException(
                    dataSpec, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
                    HttpDataSource.HttpDataSourceException.TYPE_OPEN
                )
            }
            // Skipped bytes are reported to listeners but not added to bytesRead, which counts
            // from the position.
            remaining -= read
            bytesTransferred(read)
        }
    }

    /** Reads up to readLength bytes, never more than the open announced. */
    @Throws(IOException::class)
    open fun readInternal(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readLength == 0) return 0
        var length = readLength
        if (bytesToRead != C.LENGTH_UNSET.toLong()) {
            val bytesRemaining = bytesToRead - bytesRead
            if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
            // Example: bytesToRead 6000 and bytesRead 5500 cut a 4096-byte request to 500; the
            // call after that returns C.RESULT_END_OF_INPUT without reading the stream.
            length = minOf(length.toLong(), bytesRemaining).toInt()
        }
        val read = inputStream!!.read(buffer, offset, length)
        // The stream's end ends input even if fewer bytes arrived than bytesToRead announced.
        if (read == -1) return C.RESULT_END_OF_INPUT
        bytesRead += read
        bytesTransferred(read)
        return read
    }

    private fun makeConnection(dataSpec: DataSpec): HttpURLConnection {
        var url = URL(dataSpec.uri.toString())
        var httpMethod = dataSpec.httpMethod
        var httpBody = dataSpec.httpBody
        var redirectCount = 0
        // The post-increment allows the first request plus MAX_REDIRECTS redirects: 21 connections
        // at most.
        while (redirectCount++ <= MAX_REDIRECTS) {
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            val headers = HashMap<String, String>()
            defaultRequestProperties?.let { headers.putAll(it.snapshot) }
            // Later putAll calls replace earlier values of the same name, so DataSpec headers win
            // over both property sets.
            headers.putAll(requestProperties.snapshot)
            headers.putAll(dataSpec.httpRequestHeaders)
            for ((key, value) in headers) connection.setRequestProperty(key, value)
            // Range is sent only when buildRangeRequestHeader gives a value for this position and
            // length.
            HttpUtil.buildRangeRequestHeader(dataSpec.position, dataSpec.length)?.let {
                connection.setRequestProperty("Range", it)
            }
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent)
            // Without FLAG_ALLOW_GZIP, identity asks for an uncompressed body, whose
            // Content-Length open can use as a byte count.
            connection.setRequestProperty(
                "Accept-Encoding", if (dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) "gzip" else "identity"
            )
            // Redirects are handled by this loop so that the protocol check and the POST-to-GET
            // change below can apply.
            connection.instanceFollowRedirects = false
            connection.doOutput = httpBody != null
            connection.requestMethod = DataSpec.getStringForHttpMethod(httpMethod)
            if (httpBody != null) {
                // The body length is fixed before connecting, and the body is written after the
                // connection is made.
                connection.setFixedLengthStreamingMode(httpBody.size)
                connection.connect()
                connection.outputStream.use { it.write(httpBody) }
            } else {
                connection.connect()
            }
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            val isRedirect = code == HttpURLConnection.HTTP_MULT_CHOICE || code == HttpURLConnection.HTTP_MOVED_PERM ||
                code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER ||
                code == 307 || code == 308
            // Any non-redirect answer, errors included, is returned for open to judge; a
            // redirect's connection is dropped before the next try.
            if (!isRedirect) return connection
            connection.disconnect()
            if (location == null) {
                throw HttpDataSource.HttpDataSourceException(
                    "Null location redirect", dataSpec,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                    HttpDataSource.HttpDataSourceException.TYPE_OPEN
                )
            }
            // Location is resolved against the current url, so a relative value such as /a/b keeps
            // its protocol and host.
            val next = URL(url, location)
            if (!allowCrossProtocolRedirects && next.protocol != url.protocol) {
                throw HttpDataSource.HttpDataSourceException(
                    "Disallowed cross-protocol redirect (${url.protocol} to ${next.protocol})", dataSpec,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                    HttpDataSource.HttpDataSourceException.TYPE_OPEN
                )
            }
            url = next
            // A POST answered with a redirect becomes a GET, as browsers do, unless a 302 is asked
            // to keep it.
            if (httpMethod == DataSpec.HTTP_METHOD_POST && code != 307 && code != 308 &&
                !(keepPostFor302Redirects && code == HttpURLConnection.HTTP_MOVED_TEMP)
            ) {
                httpMethod = DataSpec.HTTP_METHOD_GET
                httpBody = null
            }
        }
        throw HttpDataSource.HttpDataSourceException(
            java.net.NoRouteToHostException("Too many redirects: $redirectCount"), dataSpec,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            HttpDataSource.HttpDataSourceException.TYPE_OPEN
        )
    }

    private fun closeConnectionQuietly() {
        try {
            connection?.disconnect()
        } catch (e: Exception) {
            // Nothing to do: the connection is dropped either way.
        }
        // Cleared so getUri and getResponseCode report no connection afterwards.
        connection = null
    }

    companion object {
        private const val MAX_REDIRECTS = 20
    }
}
