package com.dornemex.lightapp.pa.api;

/** A message that is pushed to the users of a light app (to-do or notice). */
public interface IMessageAdapter {
}
