/*
 * Gives Gson an ObjectConstructor for any class by wrapping it in CommonConstructor.
 */
package com.dornemex.bos.json;

import com.google.gson.internal.ObjectConstructor;

public class ConstructorConstructor {
  public <T> ObjectConstructor<T> get(Class<T> clz) {
    return new CommonConstructor(clz);
  }
}
