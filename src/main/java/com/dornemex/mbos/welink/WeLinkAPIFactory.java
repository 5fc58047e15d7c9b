/*
 * Returns a new WeLinkLoginAPI on every call; the version argument is not read.
 */
package com.dornemex.mbos.welink;

public class WeLinkAPIFactory {
    public static WeLinkAPI getWeLinkAPI(String version) {
        return new WeLinkLoginAPI();
    }
}
