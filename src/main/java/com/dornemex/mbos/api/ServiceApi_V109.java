/*
 * Adds getNextPersons to ServiceApi_V108, in the same map-in, String-out form.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V109 extends ServiceApi_V108 {

    String getNextPersons(Map<String, String> param) throws IOException;
}
