package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (Fabric is not served): the common type of what Fabric.with starts.
 */
public abstract class Kit {
}
