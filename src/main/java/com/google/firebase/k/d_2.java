package com.google.firebase.k;

import java.io.IOException;

/** Encodes an object of type T by adding its fields to an object context. */
public interface d_2<T> {
  void a(T value, e context) throws IOException;
}
