package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/** Creates components that provide library name and version records. */
public class h {

  /**
   * Creates a component that provides an {@link f} built from the given library name and
   * version.
   *
   * @param libraryName name of the library / framework
   * @param version version of the library / framework
   */
  public static Component<?> a(String libraryName, String version) {
    // A fixed value with no dependencies.
    return Component.intoSet(f.a(libraryName, version), f.class);
  }

  /**
   * Creates a component that uses the {@link Context} dependency to provide an {@link f} whose
   * version is taken from the given extractor.
   *
   * @param libraryName name of the library / framework
   * @param versionExtractor extractor to extract version name
   */
  public static Component<?> b(
      String libraryName, a_2<Context> versionExtractor) {
    Component.Builder builder = Component.intoSetBuilder(
        f.class);
    builder.add(Dependency.required(Context.class));
    // The extractor runs when the container creates the component, using the container's Context.
    builder.factory(container -> f.a(
        libraryName, versionExtractor.a((Context) container.get(Context.class))));
    return builder.build();
  }

  /** Extracts a version name from a dependency. */
  public interface a_2<T> {
    String a(T dep);
  }
}
