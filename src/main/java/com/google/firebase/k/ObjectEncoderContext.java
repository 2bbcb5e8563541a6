/*
 * Receives named fields; each add returns a context, so calls can chain.
 */
package com.google.firebase.k;

import java.io.IOException;

/** Context an object encoder adds named fields to. */
public interface ObjectEncoderContext {
  ObjectEncoderContext add(String name, Object value) throws IOException;
}
