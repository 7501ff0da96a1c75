package ai.quaroren.tajweedformer.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache of live cores, keyed by root dir (canonical path) and key alias.
 * Reference-counted ({@link #acquire}/{@link #release}): the last release
 * removes the entry and closes its core outside the cache lock.
 * Also keeps a reference count per dir ({@link #addDirRef}/{@link #dirRefCount}).
 */
public final class CoreCache {
    public static final CoreCache INSTANCE = new CoreCache();

    /**
     * Keyed by canonical path, then "|", then the key alias. The same dir under two aliases gets
     * two entries.
     */
    public final HashMap<String, CoreEntry> entries = new HashMap<>();

    public final Object monitor = new Object();

    public final HashMap<String, Object> pending = new HashMap<>();

    /** Reference count per dir, keyed by canonical path. */
    public final HashMap<String, Long> dirCounts = new HashMap<>();

    /**
     * The shared key for a dir: its canonical path, or, if that fails, its
     * absolute path with "." and ".." segments resolved.
     */
    public static String canonicalPath(File dir) {
        try {
            // Paths that reach the same dir through different spellings resolve to one key, so
            // they share one entry.
            return dir.getCanonicalPath();
        } catch (Exception e) {
            String path = dir.getAbsoluteFile().getPath();
            int rootLength = kotlin.io.FilesKt.toComponents(new File(path)).getRoot().getPath().length();
            String root = path.substring(0, rootLength);
            String rest = path.substring(rootLength);
            List<File> segments;
            if (rest.length() == 0) {
                segments = Collections.emptyList();
            } else {
                segments = new ArrayList<>();
                for (String part : (Iterable<String>) kotlin.text.StringsKt.split(rest, new char[]{File.separatorChar}, false, 0)) {
                    segments.add(new File(part));
                }
            }
            // Drop "." and let ".." cancel the segment before it.
            ArrayList<File> kept = new ArrayList<>(segments.size());
            for (File segment : segments) {
                String name = segment.getName();
                if (name.equals("."))
                    continue;
                if (name.equals("..")) {
                    if (!kept.isEmpty() && !kept.get(kept.size() - 1).getName().equals("..")) {
                        kept.remove(kept.size() - 1);
                        continue;
                    }
                    kept.add(segment);
                    continue;
                }
                kept.add(segment);
            }
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < kept.size(); i++) {
                if (i > 0)
                    joined.append(File.separator);
                joined.append(kept.get(i));
            }
            File relative = new File(joined.toString());
            // A rest with no root of its own gets the root prefixed, with a separator added only
            // when the root does not already end in one.
            if (kotlin.io.FilesKt.toComponents(relative).getRoot().getPath().length() <= 0) {
                String rootPath = new File(root).toString();
                char separatorChar = File.separatorChar;
                if (rootPath.length() != 0 && rootPath.charAt(rootPath.length() - 1) != separatorChar) {
                    return new File(rootPath + separatorChar + relative).getPath();
                }
                relative = new File(rootPath + relative);
            }
            return relative.getPath();
        }
    }

    /** Adds one reference to the dir's count. */
    public void addDirRef(File dir) {
        // Locks the cache object itself, the same monitor acquire and release use, not the monitor
        // field.
        synchronized (this) {
            String key = canonicalPath(dir);
            Long count = dirCounts.get(key);
            // The first reference for a dir gives a count of 1.
            dirCounts.put(key, (count == null ? 0L : count) + 1L);
        }
    }

    /** The current count for a dir. */
    public long dirRefCount(File dir) {
        synchronized (this) {
            Long count = dirCounts.get(canonicalPath(dir));
            return count == null ? 0L : count;
        }
    }

    /**
     * For the entry holding {@code core}: how many of its waiters are
     * {@code bound}, and how many are other clients. Null when no entry
     * holds {@code core}.
     */
    public kotlin.Pair<Integer, Integer> countWaiters(
            CoreSession core,
            LeaseClient bound
    ) {
        synchronized (this) {
            CoreEntry entry = null;
            for (CoreEntry e : entries.values()) {
                if (e.core == core) {
                    entry = e;
                    break;
                }
            }

            // Null means the core is not cached, either never acquired or already released for the
            // last time.
            if (entry == null || entry.waiters == null) return null;

            int parked = 0;
            for (LeaseClient c : entry.waiters)
                if (c == bound) parked++;

            int waiting = 0;
            for (LeaseClient c : entry.waiters)
                if (c != bound) waiting++;

            return new kotlin.Pair<>(parked, waiting);
        }
    }

    /**
     * Get or create the entry for {@code dir} and {@code key}, returning its
     * live session; an existing entry gains a reference.
     */
    public CoreSession acquire(File dir, KeyEntry key, kotlin.jvm.functions.Function0 create) {
        synchronized (this) {
            String entryKey = canonicalPath(dir) + "|" + key.alias;
            CoreEntry entry = entries.get(entryKey);

            if (entry == null) {
                // create runs under the cache lock, so every other acquire and release waits for
                // it. If it throws, no entry is stored.
                entry = new CoreEntry((CoreSession) create.invoke());
                entries.put(entryKey, entry);
            } else
                entry.refCount++;

            return entry.core;
        }
    }

    /**
     * Release one reference. On the last one, remove the entry and then,
     * outside the cache lock, close the core.
     */
    public void release(CoreSession session, long joinMs) {
        Map.Entry<String, CoreEntry> entry;
        synchronized (this) {
            entry = null;
            for (Map.Entry<String, CoreEntry> e : entries.entrySet()) {
                if (e.getValue().core == session) {
                    entry = e;
                    break;
                }
            }
            // Releasing a session that is no longer cached does nothing, so an extra release after
            // the last one is harmless.
            if (entry == null) return;
            entry.getValue().refCount--;
            if (entry.getValue().refCount > 0) return;
            // Removed before closing, so a new acquire for the same key creates a fresh session
            // rather than returning one being closed.
            entries.remove(entry.getKey());
        }

        // Outside the lock, so a slow close does not block acquires for other keys.
        session.closeWithin(joinMs);
    }
}
