// Stand-in for FreeReflection (me.weishu:free_reflection, not served here).
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    /**
     * The real library lifts the hidden-API restrictions of Android 9+ so that reflection on
     * framework internals works. Under this host (Robolectric's android-all on the JVM) there are
     * no such restrictions, so there is nothing to unseal; 0 means success, as in the library.
     */
    public static int unseal(Context context) {
        return 0;
    }
}
