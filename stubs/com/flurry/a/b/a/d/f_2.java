package com.flurry.a.b.a.d;

import org.codehaus.jackson.map.BeanProperty;

/*
 * Stand-in for the vendored Jackson 1.9 BeanProperty: n only passes it on, so it just carries the
 * served org.codehaus.jackson BeanProperty.
 */
public class f_2 {

  public final BeanProperty jackson;

  public f_2(BeanProperty jackson) {
    this.jackson = jackson;
  }

  public static BeanProperty unwrap(f_2 property) {
    return property == null ? null : property.jackson;
  }
}
