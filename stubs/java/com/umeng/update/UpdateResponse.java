/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here:
 * what an update check returned. The stand-in never finds an update, so it holds nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
