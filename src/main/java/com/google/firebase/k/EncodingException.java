/*
 * Unchecked error raised when no encoder can handle a value's type.
 */
package com.google.firebase.k;

/** Thrown when a value cannot be encoded. */
public class EncodingException extends RuntimeException {
  public EncodingException(String message) {
    super(message);
  }
}
