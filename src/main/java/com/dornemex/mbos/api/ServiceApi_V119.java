/*
 * Adds hasKKfile to ServiceApi_V118. Like the rest of the chain, it returns its answer as a
 * String.
 */
package com.dornemex.mbos.api;

import java.util.Map;

public interface ServiceApi_V119 extends ServiceApi_V118 {

    public String hasKKfile(Map<String, String> param) throws Exception;
}
