/*
 * Turns a value into text, either returned as a string or written to a writer the caller supplies.
 */
package com.google.firebase.k;

import java.io.IOException;
import java.io.Writer;

/** Encodes values to a string or a writer. */
public interface DataEncoder {
  String encode(Object value);

  void encode(Object value, Writer writer) throws IOException;
}
