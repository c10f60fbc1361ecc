// Stand-in for an ExoPlayer r1.x chunk class (ProGuard name b.a_2) that the app names only as a field type.
package com.google.android.exoplayer.b;

public class a_2 {
}
