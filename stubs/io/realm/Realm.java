/*
 * Stand-in for the Realm database library (io.realm), which cannot run here (its Android library
 * needs native code and a bytecode plugin). It keeps the objects of each class by primary key, shared
 * by every instance opened on the same file, and writes them to that file as JSON when a
 * transaction commits, so that they are found again by the next process. Objects go in and come out
 * as detached copies.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance here may be used from any thread, unlike Realm, which throws when an instance is
 * used off the thread that opened it.
 */
public final class Realm {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();
    /**
     * file -> class name -> primary key -> object
     */
    private static final Map<File, JsonObject> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final File file;
    private final JsonObject store;
    private Map<String, Map<String, JsonElement>> pending = null;
    private boolean closed = false;

    private Realm(File file, JsonObject store) {
        this.file = file;
        this.store = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        File file = defaultConfiguration.getFile();
        synchronized (STORES) {
            JsonObject store = STORES.get(file);
            if (store == null) {
                store = new JsonObject();
                if (file.exists()) {
                    try {
                        store = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), UTF8)).getAsJsonObject();
                    } catch (IOException e) {
                        throw new IllegalStateException("Could not read " + file, e);
                    }
                }
                STORES.put(file, store);
            }
            return new Realm(file, store);
        }
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        checkOpen();
        List<E> objects = new ArrayList<>();
        // Objects still pending in this instance's transaction are not seen here. In Realm, a
        // write transaction sees its own changes.
        synchronized (store) {
            JsonObject table = store.getAsJsonObject(clazz.getName());
            if (table != null) {
                for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
                    objects.add(GSON.fromJson(entry.getValue(), clazz));
                }
            }
        }
        return new RealmResults<>(objects);
    }

    public void beginTransaction() {
        checkOpen();
        if (pending != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        pending = new LinkedHashMap<>();
    }

    /**
     * Stores a copy of the object, replacing the one with the same primary key, when the
     * transaction commits.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
        Object key = null;
        for (Class<?> c = object.getClass(); c != RealmObject.class && key == null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    try {
                        field.setAccessible(true);
                        key = field.get(object);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    if (key == null) {
                        throw new IllegalArgumentException("Primary key value must not be null");
                    }
                }
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no primary key");
        }
        String table = object.getClass().getName();
        if (!pending.containsKey(table)) {
            pending.put(table, new LinkedHashMap<String, JsonElement>());
        }
        pending.get(table).put(String.valueOf(key), GSON.toJsonTree(object));
        // This returns the argument itself, unlike Realm, which returns a managed copy.
        return object;
    }

    public void commitTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("The Realm is not in a write transaction");
        }
        synchronized (store) {
            for (Map.Entry<String, Map<String, JsonElement>> table : pending.entrySet()) {
                JsonObject objects = store.getAsJsonObject(table.getKey());
                if (objects == null) {
                    objects = new JsonObject();
                    store.add(table.getKey(), objects);
                }
                for (Map.Entry<String, JsonElement> object : table.getValue().entrySet()) {
                    objects.add(object.getKey(), object.getValue());
                }
            }
            pending = null;
            try {
                File folder = file.getParentFile();
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                Files.write(file.toPath(), store.toString().getBytes(UTF8));
            } catch (IOException e) {
                throw new IllegalStateException("Could not write " + file, e);
            }
        }
    }

    public void close() {
        pending = null;
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
