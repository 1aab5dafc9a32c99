/*
 * Binds one permission name to the callback waiting for it. publish, which only code in this
 * package can call, reports the answer together with that name.
 */
package net.dalrezo.aidetect.utils.photo.util.permissions;

/** Hands the answer about one permission to whoever asked for it. */
public class PermissionPublisher {

    public interface CompletionCallback {
        void handler(String permission, boolean granted, boolean shouldShowRequestPermissionRationale);
    }

    private final String permission;
    private final CompletionCallback callback;

    public PermissionPublisher(String permission, CompletionCallback callback) {
        this.permission = permission;
        this.callback = callback;
    }

    void publish(boolean granted, boolean shouldShowRequestPermissionRationale) {
        callback.handler(permission, granted, shouldShowRequestPermissionRationale);
    }
}
