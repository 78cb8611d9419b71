/*
 * Stand-in for the Realm database library (io.realm), which cannot run here: marks the field that
 * identifies an object, so that Realm.copyToRealmOrUpdate replaces the stored object with that key.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
