package com.google.firebase.k;

import java.io.IOException;
import java.io.Writer;

/** Encodes values to a string or a writer. */
public interface a_2 {
  String a(Object value);

  void b(Object value, Writer writer) throws IOException;
}
