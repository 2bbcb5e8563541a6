package com.google.firebase.k;

import java.io.IOException;

/** Encodes a value of type T through a value context. */
public interface f<T> {
  void a(T value, g context) throws IOException;
}
