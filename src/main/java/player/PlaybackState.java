/*
 * Mutable status snapshot posted to observers: lifecycle state, first-frame flag, loop count and
 * per-frame duration.
 */
package player;

/**
 * Current status or error of player.
 */
public final class PlaybackState {
    public Status state = Status.IDLE;

    public boolean firstFrameReady;

    public int currentLoopCount;

    public int frameDuration;

    public enum Status {
        IDLE,
        BUFFERING,
        READY,
        ENDED,
        ERROR,
    }
}
