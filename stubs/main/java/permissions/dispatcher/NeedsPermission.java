/*
 * Stand-in for PermissionsDispatcher's annotation (the library is served only in a version that
 * needs AndroidX and a value the code does not give): marks a method that needs a permission.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NeedsPermission {
}
