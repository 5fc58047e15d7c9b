/*
 * String action names kept as shared constants: user info, user picture, bind, login and logout.
 */
package com.dornemex.mbos.filter;

public class Actions {
    public static final String GETUSER = "getUserInfo";

    public static final String GETUSERPIC = "getUserPic";

    public static final String BIND = "bind";

    public static final String USERLOGIN = "login";

    public static final String USERLOGOUT = "logout";
}
