/*
 * Declares no methods, so it requires exactly what ServiceApi_V109 requires.
 */
package com.dornemex.mbos.api;

public interface ServiceApi_V110 extends ServiceApi_V109 {

}
