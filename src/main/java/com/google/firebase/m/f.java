package com.google.firebase.m;

/** Tells which heartbeats are due for an SDK. */
public interface f {
  a_2 a(String sdk);

  /** Which heartbeats are due. */
  enum a_2 {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }
}
