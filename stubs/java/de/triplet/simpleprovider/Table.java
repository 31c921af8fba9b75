/*
 * Stand-in for the simpleprovider library, which no public registry serves: marks an inner class
 * of an AbstractProvider as a table. The table is named after the class, in lower case with an
 * "s" appended (Comic is served at content://AUTHORITY/comics).
 */
package de.triplet.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
}
