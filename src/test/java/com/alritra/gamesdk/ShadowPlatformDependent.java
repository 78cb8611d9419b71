package com.alritra.gamesdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1.1.0 reads android.os.Build$VERSION through the system class loader, where the plain
 * android-all jar can't initialise it under Robolectric; skipping that probe lets rx run in tests.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {
    /**
     * The empty body replaces the class's static initialiser, so none of its static setup runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
