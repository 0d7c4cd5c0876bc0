// Stand-in for Fabric (io.fabric.sdk.android.Kit): the base of Fabric kits.
package io.fabric.sdk.android;

public abstract class Kit {
}
