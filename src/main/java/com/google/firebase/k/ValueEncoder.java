/*
 * Encodes one value as a single primitive written through the given context.
 */
package com.google.firebase.k;

import java.io.IOException;

/** Encodes a value of type T through a value context. */
public interface ValueEncoder<T> {
  void encode(T value, ValueEncoderContext context) throws IOException;
}
