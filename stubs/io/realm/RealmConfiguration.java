/*
 * Stand-in for the Realm database library (io.realm), which cannot run here: names the file a Realm
 * keeps its objects in.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public static class Builder {
        private final File folder;
        private String name = "default.realm";

        public Builder(File folder) {
            this.folder = folder;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, name));
        }
    }
}
