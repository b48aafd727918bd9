/*
 * Drives the extension end to end under Robolectric. Each test calls a function by its registered
 * name with FREObject arguments, builds the activity it started, answers any permission request,
 * and then reads the status event that the shared receiver dispatched. setUp resets the static
 * receiver and FileProvider's cached roots so each test registers afresh, and it turns on receiver
 * export-flag checks. Pictures are small JPEGs with a chosen EXIF orientation, so the reported
 * degree can be checked.
 */
package com.elvibex.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v4.content.FileProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elvibex.ane.activity.OpenCameraActivity;
import com.elvibex.ane.activity.OpenCameraRollActivity;
import com.elvibex.ane.activity.OpenMicPermissionActivity;
import com.elvibex.ane.activity.OpenReadPhoneStatePermissionActivity;
import com.elvibex.ane.extension.ElviBexSdkExtension;
import com.elvibex.ane.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The ElviBex extension's functions, called by name as the AIR runtime calls them. */
@RunWith(RobolectricTestRunner.class)
public class ElviBexExtensionTest {

    /**
     * Both the camera's output uri and the gallery uri in cameraRollPicked must carry this
     * FileProvider authority.
     */
    private static final String AUTHORITY = "com.alnovio.hualu.mi.fileprovider";

    private Application app;
    private Activity host;
    private FREContext context;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process: the receiver registered by an earlier one is gone with it,
        // and so are FileProvider's roots, kept from an earlier test's storage folders.
        AppConstants.receiver = null;
        // sCache is a private static map, so reflection is needed; getDeclaredField throws if the
        // field is renamed, which fails every test in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As Android 14 does for an app that targets it: a receiver needs its export flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        app = RuntimeEnvironment.getApplication();
        // setup() takes the host through its lifecycle, so its shadow records the activities the
        // functions start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ElviBexSdkExtension().createContext("");
        // The functions start activities from context.getActivity(), so this lets the host's
        // shadow see them.
        context.setActivity(host);
    }

    @After
    public void tearDown() {
        // Cleared so the check does not leak into other test classes running in the same JVM.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /** Calls the function as ActionScript does and returns the activity it started, created. */
    private <T extends Activity> T call(String name, Class<T> activityClass, String... values) {
        // Each string becomes one FREObject. For the camera functions the first one is the
        // location echoed back, and passing none gives an empty location.
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = FREObject.newObject(values[i]);
        }
        // The functions catch and print their own exceptions, so a failing call shows up only as
        // the missing activity asserted below.
        context.getFunctions().get(name).call(context, args);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(name + " started no activity", started);
        assertEquals(activityClass.getName(), started.getComponent().getClassName());
        // create() runs only onCreate, which is where each activity either requests permissions or
        // acts at once.
        return Robolectric.buildActivity(activityClass, started).create().get();
    }

    /** The system's answer to the activity's permission request. */
    private void answerPermissions(Activity activity, int requestCode, String[] expected, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        // Both the request code and the permission order matter, because the activities read
        // grantResults by index; for the gallery, for example, index 0 is write storage.
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(expected, request.requestedPermissions);
        // The callback is invoked directly with the test's results, and their count must match
        // what the activity reads, which is two for the gallery.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Asserts the activity opened neither the camera nor the gallery. */
    private void assertNoPictureAsked(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Drains every start-for-result, so a capture or pick intent anywhere in the queue fails
        // the test.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            String action = started.intent.getAction();
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || Intent.ACTION_PICK.equals(action));
        }
    }

    private String event(String code) {
        // Broadcasts and dispatchStatusEventAsync run on the main looper, so the looper is idled
        // before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        // lastStatusEvent gives the level of the latest event with that code, or null; the level
        // is the broadcast's data string.
        String level = context.lastStatusEvent(code);
        assertNotNull("no " + code + " event in " + context.getStatusEvents(), level);
        return level;
    }

    @Test
    public void readPhoneStateAllowed() {
        // With the permission already held, the activity is expected to report during onCreate, so
        // no permission answer is needed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = call("doOpenReadPhoneStatePermission", OpenReadPhoneStatePermissionActivity.class);

        assertEquals("", event("allow_read_phone_state_permission_event"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readPhoneStateRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = call("doOpenReadPhoneStatePermission", OpenReadPhoneStatePermissionActivity.class);
        // Code 0 and a single permission are what the read-phone-state activity is expected to
        // request.
        answerPermissions(activity, 0, new String[] { Manifest.permission.READ_PHONE_STATE },
                PackageManager.PERMISSION_DENIED);

        assertEquals("", event("refuse_read_phone_state_permission_event"));
        assertNull(context.lastStatusEvent("allow_read_phone_state_permission_event"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micAllowedWhenAsked() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = call("doOpenMicPermission", OpenMicPermissionActivity.class);
        // The app's permission state is switched to granted before the answer, as the system would
        // do it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermissions(activity, 0, new String[] { Manifest.permission.RECORD_AUDIO },
                PackageManager.PERMISSION_GRANTED);

        assertEquals("", event("allow_mic_permission_event"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micAlreadyAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // No answer is given here: a permission already held must yield the allow event from
        // onCreate alone.
        call("doOpenMicPermission", OpenMicPermissionActivity.class);

        assertEquals("", event("allow_mic_permission_event"));
    }

    @Test
    public void micRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = call("doOpenMicPermission", OpenMicPermissionActivity.class);
        answerPermissions(activity, 0, new String[] { Manifest.permission.RECORD_AUDIO },
                PackageManager.PERMISSION_DENIED);

        assertEquals("", event("refuse_mic_permission_event"));
        // Guards that a refusal sends only the refuse event.
        assertNull(context.lastStatusEvent("allow_mic_permission_event"));
    }

    @Test
    public void cameraTakesAPicture() throws Exception {
        // All three permissions are held, so no request is expected and the capture intent should
        // be the first one started for result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = call("doOpenCamera", OpenCameraActivity.class, "avatar");

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output must be a content uri under AUTHORITY with a write grant, so that the camera
        // app can write behind it.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", output.getScheme());
        assertEquals(AUTHORITY, output.getAuthority());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // The camera app writes its picture behind the uri it was given.
        byte[] picture = jpegWithOrientation(6);
        // Writes through the content resolver, as the camera app would, so the bytes land in the
        // file behind the uri.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        // Result data is null, as from a camera that saved to EXTRA_OUTPUT, so the activity is
        // expected to read the picture through the uri.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        JSONObject data = new JSONObject(event("camera_success_event"));
        assertEquals("avatar", data.getString("location"));
        File copy = new File(data.getString("imgPath"));
        // The picture is expected as a copy inside the host's cache dir, not at the provider's
        // location.
        assertTrue(copy.getPath().startsWith(host.getCacheDir().getPath()));
        // imgLength is compared as a string because the activities put it into the JSON as one.
        assertEquals(String.valueOf(picture.length), data.getString("imgLength"));
        assertEquals(picture.length, copy.length());
        // Orientation 6 is ExifInterface.ORIENTATION_ROTATE_90, which getExifOrientation maps to
        // 90.
        assertEquals(90, data.getInt("degree"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraReportsWhenTheCameraWroteNoPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = call("doOpenCamera", OpenCameraActivity.class, "avatar");

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Nothing was written behind the uri, yet RESULT_OK still yields a success event.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        JSONObject data = new JSONObject(event("camera_success_event"));
        // org.json drops a key put with a null value, so a failed copy leaves imgPath out and
        // imgLength at 0.
        assertFalse(data.has("imgPath"));
        assertEquals("0", data.getString("imgLength"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraGivesAContentUriWhenTheAppTargetsApi24() {
        // Lowers the app's target SDK to 24, and the output uri is still expected to be a content
        // uri.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.targetSdkVersion = 24;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = call("doOpenCamera", OpenCameraActivity.class, "avatar");

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("content", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getScheme());
    }

    @Test
    public void cameraRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = call("doOpenCamera", OpenCameraActivity.class, "avatar");
        // Code 10 with camera, write and read in that order. Only the camera is denied, and that
        // alone should bring the refusal.
        answerPermissions(activity, 10, new String[] { Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED);

        assertEquals("", event("refuse_camera_event"));
        assertNoPictureAsked(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraRollPicked() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = call("doOpenCameraRoll", OpenCameraRollActivity.class, "album");

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery answers with a content uri of the picture picked.
        File picked = new File(Environment.getExternalStorageDirectory(), "images/picked.jpg");
        // The images folder may not exist in the fresh external storage, so it is created first.
        picked.getParentFile().mkdirs();
        byte[] picture = jpegWithOrientation(3);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(picture);
        }
        // The gallery's answer is given as a FileProvider uri for the file just written.
        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, picked);
        // The uri is set as the result's data, since the activity finishes without an event when a
        // result has no data uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        JSONObject data = new JSONObject(event("camera_roll_success_event"));
        assertEquals("album", data.getString("location"));
        assertEquals(String.valueOf(picture.length), data.getString("imgLength"));
        // imgPath points to a copy, so only its length is compared with the bytes written.
        assertEquals(picture.length, new File(data.getString("imgPath")).length());
        // Orientation 3 is ExifInterface.ORIENTATION_ROTATE_180, which gives 180.
        assertEquals(180, data.getInt("degree"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraRollRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = call("doOpenCameraRoll", OpenCameraRollActivity.class, "album");
        // Code 11 with write then read, both denied. Two results pass the activity's length check,
        // so the refusal comes from the denials themselves.
        answerPermissions(activity, 11, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE },
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);

        assertEquals("", event("refuse_camera_roll_event"));
        assertNoPictureAsked(activity);
    }

    @Test
    public void exifOrientationIsZeroWithoutOne() throws Exception {
        // Neither a file without the orientation tag nor a null path carries a rotation, so both
        // must give 0.
        File plain = new File(app.getFilesDir(), "plain.jpg");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        }
        assertEquals(0, AppConstants.getExifOrientation(plain.getPath()));
        assertEquals(0, AppConstants.getExifOrientation(null));
    }

    /** A minimal JPEG: SOI, an APP1 Exif block holding only the orientation tag, EOI. */
    private static byte[] jpegWithOrientation(int orientation) {
        // Only the orientation byte varies, and callers pass EXIF values such as 6 and 3.
        return new byte[] {
            (byte) 0xFF, (byte) 0xD8,
            (byte) 0xFF, (byte) 0xE1, 0x00, 0x22,
            'E', 'x', 'i', 'f', 0x00, 0x00,
            'M', 'M', 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08,
            0x00, 0x01,
            0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, (byte) orientation, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xD9,
        };
    }
}
