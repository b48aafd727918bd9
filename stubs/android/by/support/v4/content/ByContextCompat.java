/*
 * Small working replacement of the renamed support library (android.by.support.v4, the support
 * library's ContextCompat under another package): only the members the project calls, through the
 * framework.
 */
package android.by.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ByContextCompat {

    protected ByContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
