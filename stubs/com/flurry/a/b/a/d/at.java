package com.flurry.a.b.a.d;

/*
 * Stand-in for the vendored Jackson 1.9 SerializationConfig.Feature: each constant names the served
 * feature of the same name (aw.a(at) looks it up).
 */
public enum at {
  WRITE_NULL_MAP_VALUES
}
