/*
 * Declares an empty class in the bridge package, with no members or behaviour.
 */
package com.fenmevo.yxd.bridge;

public class BridgeUtil {
}
