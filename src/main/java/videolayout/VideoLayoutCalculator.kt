package videolayout

/**
 * Sizes of a live room's video area. Ratios are height over width. The player (screen share) is
 * fitted to the screen width and the overlay (camera) takes a quarter of the player's width.
 * videoScale shrinks the area to fit the screen height when the player is taller than the screen.
 */
class VideoLayoutCalculator(
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val sourceRatio: Float,
    private val targetRatio: Float
) {
    class Sizes(
        val videoScale: Float,
        val rootWidth: Float,
        val rootHeight: Float,
        val playerWidth: Float,
        val playerHeight: Float,
        val overlayWidth: Float,
        val overlayHeight: Float
    )

    fun calculate(): Sizes {
        val playerWidth = screenWidth.toFloat()
        val playerHeight = playerWidth * sourceRatio
        val overlayWidth = playerWidth / 4
        return Sizes(
            minOf(1F, screenHeight / playerHeight),
            playerWidth, playerHeight,
            playerWidth, playerHeight,
            overlayWidth, overlayWidth * targetRatio
        )
    }
}
