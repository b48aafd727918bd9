/*
 * Small working replacement of the renamed support library (android.by.support.v4, the support
 * library's ActivityCompat under another package): only the members the project calls. From
 * Android 6.0 the request goes to the framework's Activity.requestPermissions, whose answer reaches
 * the activity's onRequestPermissionsResult; before it, permissions are granted at install time and
 * the callback is answered at once with the current state, as the support library does.
 */
package android.by.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ByActivityCompat {

    /** Receives the answer to requestPermissions. */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    protected ByActivityCompat() {
    }

    public static void requestPermissions(final Activity activity, final String[] permissions,
            final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof OnRequestPermissionsResultCallback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int[] grantResults = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        grantResults[i] = activity.getPackageManager().checkPermission(permissions[i],
                                activity.getPackageName()) == PackageManager.PERMISSION_GRANTED
                                        ? PackageManager.PERMISSION_GRANTED
                                        : PackageManager.PERMISSION_DENIED;
                    }
                    ((OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode,
                            permissions, grantResults);
                }
            });
        }
    }
}
