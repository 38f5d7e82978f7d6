package com.flurry.a.b.a.d;

import org.codehaus.jackson.map.ResolvableSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/*
 * Stand-in for the vendored Jackson 1.9 ResolvableSerializer: the served provider calls resolve,
 * which runs the a(aw) form that n implements.
 */
public interface ar extends ResolvableSerializer {

  void a(aw provider);

  @Override
  default void resolve(SerializerProvider provider) {
    a(new aw(provider));
  }
}
