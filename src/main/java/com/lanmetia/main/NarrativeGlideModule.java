package com.lanmetia.main;

import android.content.Context;

import com.b.a.d.b.a.f;
import com.b.a.d.b.b.e_2;
import com.b.a.d.b.b.g;
import com.b.a.f.a_2;
import com.b.a.g_2;
import com.b.a.h_2;

/**
 * Glide configuration hook. The empty second method is still required by the interface.
 */
public class NarrativeGlideModule implements a_2 {
	
	@Override
	public void a(final Context context, final h_2 builder) {
		final g calculator = new g(context);
		final int memoryCacheSize = calculator.a();
		final int bitmapPoolSize = calculator.b();
		
		// Use a third of available memory for memory cache
		builder.a(new e_2(memoryCacheSize / 3));
		
		// And a third for our bitmap pooling
		builder.a(new f(bitmapPoolSize / 3));
		
		// Asks for 32-bit ARGB decoding, which keeps full colour and alpha at a higher memory
		// cost.
		builder.a(com.b.a.d.a_2.PREFER_ARGB_8888);
	}
	
	@Override
	public void a(final Context context, final g_2 glide) {
	}
}
