/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not served): something shown on a map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
