package com.google.firebase.k;

import java.io.IOException;

/** Context a value encoder writes a single primitive value to. */
public interface g {
  g d(String value) throws IOException;

  g e(boolean value) throws IOException;
}
