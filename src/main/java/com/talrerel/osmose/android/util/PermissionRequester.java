/*
 * Asks for runtime permissions and runs a caller's follow-up action once the permission is
 * granted. Each request method returns true when it can proceed at once. Otherwise it stores the
 * action under its own request code and starts the system request. The activity later forwards the
 * system answer to onPermissionsResult or onPermissionsResultWithCallback. That method runs the
 * stored action on a grant, or shows a denial message when the activity supports croutons. The
 * callback map is static and concurrent, so it is shared by every activity using this class.
 */
package com.talrerel.osmose.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.google.common.collect.Maps;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.tools.interfaces.Action2;

import java.lang.ref.SoftReference;
import java.util.Map;

public final class PermissionRequester {

    /**
     * Request codes passed to the system and matched back in onPermissionsResultWithCallback; each
     * kind of request has its own code, so their callbacks do not overwrite each other.
     */
    private static final int REQUEST_SCREENSHOT_WRITE = 1562;
    private static final int REQUEST_PDF_WRITE = 1563;
    private static final int REQUEST_PROJECT_WRITE = 1564;
    private static final int REQUEST_PROJECT_READ = 1565;
    private static final int REQUEST_CAMERA_PERMISSION = 1566;
    private static final int REQUEST_CAMERA_QRCODE = 1567;
    private static final int REQUEST_CAMERA_CAPTURE = 1568;

    /**
     * Callbacks waiting for a grant, keyed by request code. Soft references let the garbage
     * collector drop a callback under memory pressure, in which case a grant runs nothing.
     */
    private static final Map<Integer, SoftReference<Runnable>> requestCallbacks = Maps.newConcurrentMap();

    /**
     * True while a camera callback is stored. A denial does not remove it, so this stays true
     * until a grant consumes it or the next requestCamera call clears it.
     */
    public static boolean isCameraRequestPending() {
        return requestCallbacks.containsKey(REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Shorthand with no result callback.
     */
    public static boolean onPermissionsResult(Activity activity, final int requestCode, final int[] results) {
        return onPermissionsResultWithCallback(activity, requestCode, results,
                null);
    }

    /**
     * Returns false for codes not issued here, so the caller can pass them on. On a grant the
     * stored callback is removed and run after resultCallback. On a denial the callback stays
     * stored, a crouton with the matching message is shown if the activity implements
     * BaseActivityInterface, and resultCallback gets false.
     */
    public static boolean onPermissionsResultWithCallback(Activity activity, final int requestCode, final int[] results, final Action2<Boolean, Integer> resultCallback) {
        boolean handled = true;
        SoftReference<Runnable> action = null;
        int strId = 0;

        switch (requestCode) {
            case REQUEST_SCREENSHOT_WRITE:
                strId = R.string.permission_denied_write_screenshot;
                break;
            case REQUEST_PDF_WRITE:
                strId = R.string.permission_denied_write_file_report;
                break;
            case REQUEST_PROJECT_WRITE:
                strId = R.string.permission_denied_write_project;
                break;
            case REQUEST_PROJECT_READ:
                strId = R.string.permission_denied_read_project;
                break;
            case REQUEST_CAMERA_PERMISSION:
                strId = R.string.permission_denied_camera;
                break;
            case REQUEST_CAMERA_QRCODE:
                strId = R.string.permission_denied_camera_qrcode;
                break;
            case REQUEST_CAMERA_CAPTURE:
                strId = R.string.permission_denied_camera_photo;
                break;
            default:
                handled = false;
                break;
        }

        if (handled) {
            if (isGranted(results)) {
                action = requestCallbacks.remove(requestCode);
                if (resultCallback != null) {
                    resultCallback.call(true, requestCode);
                }
            } else {
                if (activity != null && strId != 0) {
                    if (activity instanceof BaseActivityInterface) {
                        ((BaseActivityInterface) activity).showCrouton(
                                new CroutonBuilder().withLayout(R.layout.crouton_error)
                                        .withText(activity.getString(strId)).config);
                    }
                }
                if (resultCallback != null) {
                    resultCallback.call(false, requestCode);
                }
            }
        }

        // The runnable runs last, after its map entry is already gone, so a new request it makes
        // for the same code keeps its own callback.
        if (action != null && action.get() != null) {
            action.get().run();
        }

        return handled;
    }

    /**
     * Only the first result is checked, matching the single permission each request asks for; a
     * null or empty array counts as denied.
     */
    private static boolean isGranted(int[] results) {
        return results != null && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasPermission(final Activity activity, final String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each storage and camera request follows the same steps. It drops any callback left from an
     * earlier request, and returns true at once when the permission is already held so the caller
     * proceeds itself. Otherwise it stores runme, asks the system and returns false; runme then
     * runs only after a grant.
     */
    public static boolean requestScreenshotStorage(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int request = REQUEST_SCREENSHOT_WRITE;

        // Clearing first keeps a callback from an earlier denied request from running on a later
        // grant.
        requestCallbacks.remove(request);

        if (hasPermission(activity, permisson)) {
            return true;
        }

        requestCallbacks.put(request, new SoftReference<>(runme));
        ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
        return false;
    }

    public static boolean requestFileReportStorage(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int request = REQUEST_PDF_WRITE;

        requestCallbacks.remove(request);

        if (hasPermission(activity, permisson)) {
            return true;
        }

        requestCallbacks.put(request, new SoftReference<>(runme));
        ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
        return false;
    }

    /**
     * Package-visible, unlike the other request methods; asks for read access rather than write
     * access.
     */
    static boolean requestReadProjectStorage(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.READ_EXTERNAL_STORAGE;
        final int request = REQUEST_PROJECT_READ;

        requestCallbacks.remove(request);

        if (hasPermission(activity, permisson)) {
            return true;
        }

        requestCallbacks.put(request, new SoftReference<>(runme));
        ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
        return false;
    }

    public static boolean requestWriteProjectStorage(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int request = REQUEST_PROJECT_WRITE;

        requestCallbacks.remove(request);

        if (hasPermission(activity, permisson)) {
            return true;
        }

        requestCallbacks.put(request, new SoftReference<>(runme));
        ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
        return false;
    }

    /**
     * When the Controller reports that the camera is not required, returns true without checking
     * or requesting the permission, and runme is not stored.
     */
    public static boolean requestCamera(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.CAMERA;
        final int request = REQUEST_CAMERA_PERMISSION;

        requestCallbacks.remove(request);

        if (Controller.get().isCameraRequired()) {
            if (!hasPermission(activity, permisson)) {
                requestCallbacks.put(request, new SoftReference<>(runme));
                ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
                return false;
            }
        }

        return true;
    }

    public static boolean requestQrCodeCamera(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.CAMERA;
        final int request = REQUEST_CAMERA_QRCODE;

        requestCallbacks.remove(request);

        if (hasPermission(activity, permisson)) {
            return true;
        }

        requestCallbacks.put(request, new SoftReference<>(runme));
        ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
        return false;
    }

    public static boolean requestPhotoCamera(final Activity activity, final Runnable runme) {
        final String permisson = Manifest.permission.CAMERA;
        final int request = REQUEST_CAMERA_CAPTURE;

        requestCallbacks.remove(request);

        if (hasPermission(activity, permisson)) {
            return true;
        }

        requestCallbacks.put(request, new SoftReference<>(runme));
        ActivityCompat.requestPermissions(activity, new String[]{permisson}, request);
        return false;
    }

}
