/*
 * Ignores version and returns a new KccLightLoginAPI on every call.
 */
package com.dornemex.mbos.kcclight;

public class KccLightAPIFactory {

    public static KccLightAPI getKccLightAPI(String version) {
        //TODO 其它版本
        return new KccLightLoginAPI();
    }
}
