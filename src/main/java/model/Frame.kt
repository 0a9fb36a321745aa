package model

/**
 * One frame of the frame editor: its position and timestamp in the source, its delay in
 * milliseconds, the extracted image file, and the edits made to it.
 */
data class Frame @JvmOverloads constructor(
        @JvmField val index: Int,
        @JvmField val timestamp: Int,
        @JvmField var frameDelay: Int,
        @JvmField val imagePath: String,
        @JvmField var overlayText: String = "",
        @JvmField val originalDelay: Int = frameDelay,
        @JvmField var deleted: Boolean = false
)
