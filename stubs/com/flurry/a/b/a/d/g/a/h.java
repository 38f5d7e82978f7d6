package com.flurry.a.b.a.d.g.a;

import com.flurry.a.b.a.d.ac;

/*
 * Stand-in for the vendored Jackson 1.9 PropertySerializerMap.SerializerAndMapResult.
 */
public final class h {

  public final ac<Object> a;
  public final d b;

  public h(ac<Object> serializer, d map) {
    a = serializer;
    b = map;
  }
}
