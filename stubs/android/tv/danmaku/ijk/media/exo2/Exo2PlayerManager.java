// Stand-in for GSYVideoPlayer's ExoPlayer kernel (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-exo2, jitpack only), which no registry here serves: only the members this app calls.
// Named by class only, as the kernel PlayerFactory is given.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
