/*
 * Stand-in for static-gson's annotation (the library is not served): marks a class whose JSON is
 * read and written by its generated NAME_StaticGsonTypeAdapter (see XflagGson).
 */
package com.github.gfx.static_gson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonSerializable {
}
