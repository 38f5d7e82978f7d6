package com.flurry.a.b.a.d.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Stand-in for the vendored Jackson 1.9 marker JacksonStdImpl that n carries: it marks a standard
 * serializer and has no members.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface b {
}
