/*
 * A mutable width and height pair. Two sizes are equal when both values match, and the setters can
 * change a size after it is created.
 */
package com.zenvovan.keyboard.sdk.model;

public final class Size {

    private int height;
    private int width;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        // Returning early on the same reference skips the field comparison.
        if (obj == this) {
            return true;
        }
        // Any non-Size value, including null, fails this instanceof check.
        if (!(obj instanceof Size)) {
            return false;
        }
        return isEqualToSize((Size) obj);
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean isEqualToSize(Size target) {
        return isEqualToSize(target.width, target.height);
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "com.zenvovan.keyboard.sdk.model.Size(width=" + this.width + ", height=" + this.height + ')';
    }

    public final boolean isEqualToSize(int width, int height) {
        return this.width == width && this.height == height;
    }
}
