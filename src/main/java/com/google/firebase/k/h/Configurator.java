/*
 * Lets a caller hand its encoder registrations to any configuration it is given.
 */
package com.google.firebase.k.h;

/** Registers its encoders with a given configuration. */
public interface Configurator {
  void configure(EncoderConfig config);
}
