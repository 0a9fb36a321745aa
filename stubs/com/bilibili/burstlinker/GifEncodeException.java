// Stand-in for BurstLinker's GifEncodeException (com.bilibili:burst-linker is not served).
package com.bilibili.burstlinker;

public class GifEncodeException extends RuntimeException {
    public GifEncodeException(String message) {
        super(message);
    }

    public GifEncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
