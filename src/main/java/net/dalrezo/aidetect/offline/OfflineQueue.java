package net.dalrezo.aidetect.offline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where each detection request stands, by identity id: 2 done, 3 failed. Only used when the
 * SDK's Config asks for the offline queue; otherwise updates are dropped.
 */
public class OfflineQueue {
    private static final OfflineQueue INSTANCE = new OfflineQueue();
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private boolean enabled;

    public static OfflineQueue getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void updateData(int status, String identityId) {
        if (enabled && identityId != null) {
            states.put(identityId, status);
        }
    }
}
