// Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit): the type of what Fabric.with(Context, Kit...) takes.
package a.a.a.a;

public abstract class Kit {
}
