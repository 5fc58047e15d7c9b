/*
 * Declares an empty cache class with no fields or methods.
 */
package com.dornemex.mbos.cache;

public class EASCache {
}
