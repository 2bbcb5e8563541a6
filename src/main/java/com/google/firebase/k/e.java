package com.google.firebase.k;

import java.io.IOException;

/** Context an object encoder adds named fields to. */
public interface e {
  e a(String name, Object value) throws IOException;
}
