/*
 * Stand-in for the Realm database library (io.realm), which cannot run here: the base class of the
 * objects a Realm stores.
 */
package io.realm;

public abstract class RealmObject {
}
