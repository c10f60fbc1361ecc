/*
 * Tunes Glide's global options: the memory cache and the bitmap pool each get a third of the size
 * Glide computes for the device, and images are decoded as 32-bit ARGB. It registers no extra
 * components.
 */
package com.lanmetia.main;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class NarrativeGlideModule implements GlideModule {
	
	@Override
	public void applyOptions(final Context context, final GlideBuilder builder) {
		final MemorySizeCalculator calculator = new MemorySizeCalculator(context);
		// For example, a suggested 24 MB cache becomes 8 MB below; integer division drops any
		// remainder.
		final int memoryCacheSize = calculator.getMemoryCacheSize();
		final int bitmapPoolSize = calculator.getBitmapPoolSize();
		
		// Use a third of available memory for memory cache
		builder.setMemoryCache(new LruResourceCache(memoryCacheSize / 3));
		
		// And a third for our bitmap pooling
		builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize / 3));
		
		// This uses four bytes per pixel, where RGB_565 would use two.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}
	
	@Override
	public void registerComponents(final Context context, final Glide glide) {
	}
}
