// Stand-in for dev.b3nedikt.restring.Restring (over-the-air string library, not served by the
// registry): only wrapContext(). Without strings put into Restring, its wrapper serves the
// context's own resources, so the stand-in wraps the context as it is.
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;

public final class Restring {

    private Restring() {
    }

    public static Context wrapContext(Context context) {
        return new ContextWrapper(context);
    }
}
