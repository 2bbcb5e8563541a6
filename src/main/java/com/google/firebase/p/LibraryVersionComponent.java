/*
 * Produces set components for LibraryVersion, so each library can contribute its own entry and a
 * caller can read them all with setOf. create() publishes a fixed value. fromContext() defers the
 * version until the container builds the component with its Context.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/** Creates components that provide library name and version records. */
public class LibraryVersionComponent {

  /**
   * Creates a component that provides a {@link LibraryVersion} built from the given library name
   * and version.
   *
   * @param libraryName name of the library / framework
   * @param version version of the library / framework
   */
  public static Component<?> create(String libraryName, String version) {
    // A fixed value with no dependencies.
    return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  /**
   * Creates a component that uses the {@link Context} dependency to provide a
   * {@link LibraryVersion} whose version is taken from the given extractor.
   *
   * @param libraryName name of the library / framework
   * @param versionExtractor extractor to extract version name
   */
  public static Component<?> fromContext(
      String libraryName, VersionExtractor<Context> versionExtractor) {
    // Contributes to the LibraryVersion set rather than providing one instance, so many such
    // components can be registered together.
    Component.Builder builder = Component.intoSetBuilder(
        LibraryVersion.class);
    // Required, so the container must hold a Context for this component to be built.
    builder.add(Dependency.required(Context.class));
    // The extractor runs when the container creates the component, using the container's Context.
    builder.factory(container -> LibraryVersion.create(
        libraryName, versionExtractor.extract(container.get(Context.class))));
    return builder.build();
  }

  /** Extracts a version name from a dependency. */
  public interface VersionExtractor<T> {
    String extract(T dep);
  }
}
