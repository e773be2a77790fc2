/*
 * Converts one resource into another under load options; OverlayLauncher implements it.
 */
package app.overlay;

import com.bumptech.glide.load.engine.d0_2;

import u4.LoadOptions;

public abstract interface ResourceTransformer
{
	public abstract d0_2 transform(d0_2 gifDrawableResource, LoadOptions options);
}
