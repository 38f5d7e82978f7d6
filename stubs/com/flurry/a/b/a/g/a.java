package com.flurry.a.b.a.g;

import org.codehaus.jackson.type.JavaType;

/*
 * Stand-in for the vendored Jackson 1.9 JavaType: wraps the served org.codehaus.jackson JavaType.
 */
public class a {

  public final JavaType jackson;

  public a(JavaType jackson) {
    this.jackson = jackson;
  }

  private static a of(JavaType type) {
    return type == null ? null : new a(type);
  }

  /** getKeyType */
  public a k() {
    return of(jackson.getKeyType());
  }

  /** getContentType */
  public a g() {
    return of(jackson.getContentType());
  }

  /** isFinal */
  public boolean u() {
    return jackson.isFinal();
  }

  /** hasGenericTypes */
  public boolean e() {
    return jackson.hasGenericTypes();
  }
}
