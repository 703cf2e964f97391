// Stand-in for Fabric's Kit: crash-report service, not rebuilt; the type of what Fabric.with keeps.
package io.fabric.sdk.android;

public abstract class Kit {
}
