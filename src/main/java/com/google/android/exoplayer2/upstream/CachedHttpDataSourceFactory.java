package com.google.android.exoplayer2.upstream;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.Assertions;

/**
 * DefaultHttpDataSourceFactory with local cache.
 */
public final class CachedHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final String userAgent;
    @Nullable
    private final TransferListener listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    /**
     * Creates an instance.
     */
    public CachedHttpDataSourceFactory() {
        // Uses a fixed default User-Agent.
        this("SampleVendor_ExoPlayer_UserAgent");
    }

    public CachedHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public CachedHttpDataSourceFactory(String userAgent,
                                       int connectTimeoutMills,
                                       int readTimeoutMills,
                                       boolean allowCrossProtocolRedirects) {
        // No transfer listener is attached in this variant.
        this(userAgent, null, connectTimeoutMills, readTimeoutMills,
                allowCrossProtocolRedirects);
    }

    /**
     * Creates an instance.
     *
     * @param userAgent The User-Agent string that should be used.
     * @param listener An optional listener.
     */
    public CachedHttpDataSourceFactory(String userAgent, @Nullable TransferListener listener) {
        // Uses the default timeouts and allows cross-protocol redirects.
        this(userAgent, listener, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }

    /**
     * @param userAgent The User-Agent string that should be used.
     * @param listener An optional listener.
     * @param connectTimeoutMillis The connection timeout that should be used when requesting remote
     *     data, in milliseconds. A timeout of zero is interpreted as an infinite timeout.
     * @param readTimeoutMillis The read timeout that should be used when requesting remote data, in
     *     milliseconds. A timeout of zero is interpreted as an infinite timeout.
     * @param allowCrossProtocolRedirects Whether cross-protocol redirects (i.e. redirects from HTTP
     *     to HTTPS and vice versa) are enabled.
     */
    public CachedHttpDataSourceFactory(String userAgent, @Nullable TransferListener listener,
                                       int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        // checkNotEmpty guards against a null or empty agent.
        this.userAgent = Assertions.checkNotEmpty(userAgent);
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public DefaultHttpDataSourceEx createDataSourceInternal(
            HttpDataSource.RequestProperties defaultRequestProperties) {
        // Each call builds a separate source with its own segments and file handle. The factory
        // passes no save path or download listener, so the caller must set both on the returned
        // source before the first open.
        DefaultHttpDataSourceEx dataSource =
                new CachedHttpDataSource(
                        userAgent,
                        connectTimeoutMillis,
                        readTimeoutMillis,
                        allowCrossProtocolRedirects,
                        defaultRequestProperties
                );
        // The transfer listener is optional and only attached when one was given.
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
