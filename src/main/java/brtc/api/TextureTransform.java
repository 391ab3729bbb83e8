/*
 * Pairs a size with a transform matrix. clone is shallow, so the copy shares the same Matrix
 * object, and it returns null if cloning fails.
 */
package brtc.api;

import android.graphics.Matrix;

/**
 * Texture纹理变换的专用封装
 */
public class TextureTransform implements Cloneable {
    public int width;
    public int height;
    public Matrix matrix;

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
