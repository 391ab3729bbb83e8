/*
 * Describes one video frame as a byte array or buffer plus its metadata. clone gives the copy its
 * own TextureTransform but shares data, buffer and the transform's Matrix with the original.
 */
package brtc.api;

import java.nio.ByteBuffer;

/**
 * 视频帧
 */
public class VideoFrame2 implements Cloneable {
    public byte[] data;
    public ByteBuffer buffer;
    public int width;
    public int height;
    public int sequence;
    public long timestampMs;
    public int rotation;
    public int format;

    public TextureTransform transform;

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object copy = null;
        try {
            copy = super.clone();
            ((VideoFrame2) copy).transform = (TextureTransform) transform.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
