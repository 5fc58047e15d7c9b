package com.dornemex.mbos.remote;

import java.util.Map;

/**
 * Calls a server-side action by its path (/mbos/{class id}/{method}) with the request parameters;
 * the subclass decides how the call reaches the server. The URL names the server it runs against.
 */
public abstract class RemoteInvoker {
  protected final String url;

  public RemoteInvoker(String url) {
    this.url = url;
  }

  public abstract Object _invoke(String path, Map<String, String> params, boolean toJsonString);
}
