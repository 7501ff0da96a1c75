package app.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts of one role ("api" or "models") with the one in use. After a failover the role stays
 * on the host that answered; once RETRY_FIRST_MS have passed it tries its hosts from the first
 * again, and the answering host is then taken as the one in use.
 */
public final class HostRole {
    public static final long RETRY_FIRST_MS = 10 * 60 * 1000L;

    public final String roleName;
    public final List hosts;
    public volatile List activeHosts;
    public volatile String currentHost;
    public volatile long lastSwitchMillis;

    public HostRole(String roleName, List hosts) {
        this.roleName = roleName;
        this.hosts = hosts;
        this.activeHosts = hosts;
        this.currentHost = hosts.isEmpty() ? null : (String) hosts.get(0);
    }

    /** The hosts in the order to try them, and whether this is a return to the first host. */
    public synchronized kotlin.Pair nextHosts(long nowMs) {
        List active = activeHosts;
        int index = Math.max(0, active.indexOf(currentHost));
        boolean retryFirst = index > 0 && nowMs - lastSwitchMillis >= RETRY_FIRST_MS;
        int start = retryFirst ? 0 : index;
        List order = new ArrayList(active.size());
        for (int i = 0; i < active.size(); i++) {
            order.add(active.get((start + i) % active.size()));
        }
        return new kotlin.Pair(order, Boolean.valueOf(retryFirst));
    }

    /** Takes host as the one in use; a return to the first host counts as a switch too. */
    public synchronized void promoteHost(long nowMs, String host, boolean retriedFirst) {
        if (!host.equals(currentHost) || retriedFirst) {
            currentHost = host;
            lastSwitchMillis = nowMs;
        }
    }
}
