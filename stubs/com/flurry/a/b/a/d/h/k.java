package com.flurry.a.b.a.d.h;

import org.codehaus.jackson.map.type.TypeFactory;

/*
 * Stand-in for the vendored Jackson 1.9 TypeFactory: hands on to the served one.
 */
public class k {

  /** unknownType */
  public static com.flurry.a.b.a.g.a b() {
    return new com.flurry.a.b.a.g.a(TypeFactory.unknownType());
  }
}
