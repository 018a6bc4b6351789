/*
 * Declares no members, so types implementing it gain no methods.
 */
package com.netease.ntunisdk.antiaddiction;

public interface Marker {
}
