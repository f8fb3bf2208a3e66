/*
 * Stand-in for static-gson's annotation (the library is not served): marks a generated type
 * adapter.
 */
package com.github.gfx.static_gson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface StaticGsonGenerated {
}
