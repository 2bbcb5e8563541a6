package com.google.firebase.k.h;

/** Registers its encoders with a given configuration. */
public interface a_2 {
  void a(b_2 config);
}
