/*
 * Holds an image's pixel width and height, compared by value, and computes the height it takes
 * when scaled to screen width.
 */
package app.manga.prefetch;

import com.lib.framework.utils.ScreenUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PicSize {
    public int width;
    public int height;

    /**
     * 按屏幕宽度等比缩放后的高度，宽高无效时返回0
     */
    public final int getScaledHeight() {
        // Guards against division by zero and negative sizes. Multiplying before dividing keeps
        // precision: screen 1080, width 800, height 1200 gives 1080*1200/800 = 1620, with integer
        // division truncating.
        if (width > 0 && height > 0) {
            return ScreenUtils.Companion.getScreenWidth() * height / width;
        } else {
            return 0;
        }
    }

    public PicSize(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof PicSize) {
                PicSize size = (PicSize) other;
                if (this.width == size.width) {
                    if (this.height == size.height) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines both fields, so equal sizes always hash equally, consistent with equals.
        return this.width * 31 + this.height;
    }

    @Override
    @NotNull
    public String toString() {
        return "PicSize(width=" + this.width + ", height=" + this.height + ")";
    }
}
