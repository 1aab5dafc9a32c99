/*
 * Keeps one publisher per permission name in a map. Callers register with setSubjectForPermission,
 * then requestPermissions asks the system under one fixed request code. onRequestPermissionsResult
 * answers each returned permission that has a publisher. Registering the same name again replaces
 * the earlier publisher, which then never hears back.
 */
package net.dalrezo.aidetect.utils.photo.util.permissions;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/** A fragment without a view that asks for permissions and passes each answer to its publisher. */
public class PermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;
    private final Map<String, PermissionPublisher> subjects = new HashMap<>();

    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Removing the publisher before publishing makes each one answer at most once; a name
            // listed twice answers only on its first entry.
            PermissionPublisher publisher = subjects.remove(permissions[i]);
            if (publisher != null) {
                // The rationale flag is read after the user's answer, so it reflects the state
                // that answer left.
                publisher.publish(grantResults[i] == PackageManager.PERMISSION_GRANTED, shouldShowRequestPermissionRationale(permissions[i]));
            }
        }
    }

    /**
     * Both this and isRevoked use getActivity, so the fragment must be attached.
     */
    boolean isGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    PermissionPublisher getSubjectByPermission(String permission) {
        return subjects.get(permission);
    }

    void setSubjectForPermission(String permission, PermissionPublisher publisher) {
        subjects.put(permission, publisher);
    }
}
