/*
 * Stand-in for the Realm database library (io.realm), which cannot run here: the objects of one
 * class found in a Realm, as detached copies taken when the query ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    /**
     * The objects are read when the query runs, so they are always loaded.
     */
    public boolean load() {
        return true;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
