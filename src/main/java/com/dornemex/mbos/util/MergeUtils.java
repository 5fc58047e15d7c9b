/*
 * Declares an empty class with no members.
 */
package com.dornemex.mbos.util;

public class MergeUtils {
}
