/*
 * Requests Android runtime permissions through a headless PermissionsFragment that the constructor
 * finds by tag or adds to the activity. Below Marshmallow the checks report granted and not
 * revoked. request reports already granted or revoked permissions straight to the callback,
 * registers a PermissionPublisher per remaining permission on the fragment, and sends those in one
 * batch.
 */
package net.dalrezo.aidetect.utils.photo.util.permissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    static final String TAG = "Permissions";
    PermissionsFragment mPermissionsFragment;


    public Permissions(Activity pActivity) {
        mPermissionsFragment = getPermissionsFragment(pActivity);
    }

    private PermissionsFragment getPermissionsFragment(Activity pActivity) {
        PermissionsFragment permissionsFragment = findPermissionsFragment(pActivity);

        // Reusing the tagged fragment means repeated Permissions instances on one activity share a
        // single fragment and its pending subjects.
        final boolean isNewInstance = permissionsFragment == null;
        if (isNewInstance) {
            permissionsFragment = new PermissionsFragment();
            FragmentManager fragmentManager = pActivity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(permissionsFragment, TAG)
                    .commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before this constructor returns.
            fragmentManager.executePendingTransactions();
        }
        return permissionsFragment;
    }

    private PermissionsFragment findPermissionsFragment(Activity pActivity) {
        return (PermissionsFragment) pActivity.getFragmentManager().findFragmentByTag(TAG);
    }

    /**
     * Fragment interaction
     */
    private void requestPermissionsFromFragment(String[] permissions) {
        mPermissionsFragment.requestPermissions(permissions);
    }

    public boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install, so this is always true there.
        return !isMarshmallow() || mPermissionsFragment.isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        return isMarshmallow() && mPermissionsFragment.isRevoked(permission);
    }


    boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void request(String permission, PermissionPublisher.CompletionCallback callback) {
        String[] permissions = new String[]{permission};
        requestImplementation(permissions, callback);
    }

    public void request(String[] permissions, PermissionPublisher.CompletionCallback callback) {
        requestImplementation(permissions, callback);
    }

    private void requestImplementation(String[] permissions, PermissionPublisher.CompletionCallback callback) {
        List<String> needToRequest = new ArrayList<>();
        for (String perm : permissions) {
            if (isGranted(perm)) {
                callback.handler(perm, true, false);
            } else if (isRevoked(perm)) {
                callback.handler(perm, false, false);
            } else if (mPermissionsFragment.getSubjectByPermission(perm) == null) {
                needToRequest.add(perm);
                PermissionPublisher mSubjectForPermission = new PermissionPublisher(perm, callback);
                mPermissionsFragment.setSubjectForPermission(perm, mSubjectForPermission);
            }
        }
        // Only the permissions not yet decided and not already pending are sent, in a single call.
        if (!needToRequest.isEmpty()) {
            requestPermissionsFromFragment(needToRequest.toArray(new String[0]));
        }
    }
}
