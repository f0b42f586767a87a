/*
 * Stand-in for the ad SDK's location value (see TTAdSdk). The project only names the type, as the
 * return type of TTCustomController.getTTLocation, so it has no members.
 */
package com.bytedance.sdk.openadsdk;

public class TTLocation {
}
