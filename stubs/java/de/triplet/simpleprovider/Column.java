/*
 * Stand-in for the simpleprovider library, which no public registry serves: marks a String
 * constant of a @Table class as a column; the constant's value is the column's name.
 */
package de.triplet.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    FieldType value();

    boolean primaryKey() default false;

    boolean notNull() default false;

    enum FieldType {
        INTEGER,
        TEXT
    }
}
