/*
 * Receives one primitive, a string or a boolean, as the whole encoded value; each add returns a
 * context so calls can chain.
 */
package com.google.firebase.k;

import java.io.IOException;

/** Context a value encoder writes a single primitive value to. */
public interface ValueEncoderContext {
  ValueEncoderContext add(String value) throws IOException;

  ValueEncoderContext add(boolean value) throws IOException;
}
