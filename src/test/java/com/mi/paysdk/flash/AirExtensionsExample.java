package com.mi.paysdk.flash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elvibex.ane.activity.OpenReadPhoneStatePermissionActivity;
import com.elvibex.ane.extension.ElviBexSdkExtension;
import com.mi.paysdk.flash.extension.SdkANEExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the AIR host's part for both extensions and prints the status events ActionScript would get.
 * Run: mvn -q test -Dtest=AirExtensionsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirExtensionsExample {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it acts as the host's
        // foreground activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Mi pay: the runtime creates the extension, asks it for a context and calls by name.
        FREContext mi = new SdkANEExtension().createContext("");
        // The context needs the activity before any of its functions is called.
        mi.setActivity(activity);
        mi.getFunctions().get("doSdkInit").call(mi, args("2882303761517000000", "5000000000000"));
        mi.getFunctions().get("doSdkLogin").call(mi, args());
        mi.getFunctions().get("doSdkPay").call(mi, args("10001", "Player", "6"));

        // ElviBex: ask for the phone state permission, which this device has granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FREContext elvibex = new ElviBexSdkExtension().createContext("");
        elvibex.setActivity(activity);
        elvibex.getFunctions().get("doOpenReadPhoneStatePermission").call(elvibex, args());
        // Robolectric only records the intent the function started. Building the activity from
        // that intent and calling create() runs what a real launch would run.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(OpenReadPhoneStatePermissionActivity.class, started).create();

        // Idling the main looper runs anything posted to it, so events sent that way are in the
        // lists before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (FREContext.StatusEvent e : mi.getStatusEvents()) {
            System.out.println("Mi pay  status event: " + e.code + " " + e.level);
        }
        for (FREContext.StatusEvent e : elvibex.getStatusEvents()) {
            System.out.println("ElviBex status event: " + e.code + " " + e.level);
        }
    }

    /**
     * Wraps each string as an FREObject, in order. With no values it returns an empty array, which
     * is how functions without arguments are called.
     */
    private static FREObject[] args(String... values) {
        FREObject[] objects = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            objects[i] = FREObject.newObject(values[i]);
        }
        return objects;
    }
}
