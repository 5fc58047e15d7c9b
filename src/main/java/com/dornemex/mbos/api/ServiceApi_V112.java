/*
 * Declares no methods, so it requires exactly what ServiceApi_V111 requires.
 */
package com.dornemex.mbos.api;

public interface ServiceApi_V112 extends ServiceApi_V111 {

}
