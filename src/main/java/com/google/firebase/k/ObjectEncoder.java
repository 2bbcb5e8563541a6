/*
 * Encodes one object by adding its named fields to the context it is handed.
 */
package com.google.firebase.k;

import java.io.IOException;

/** Encodes an object of type T by adding its fields to an object context. */
public interface ObjectEncoder<T> {
  void encode(T value, ObjectEncoderContext context) throws IOException;
}
