/*
 * A two-argument function whose behaviour is fixed by kind. Kind 0 orders two strings by their
 * UTF-8 bytes, and ConsentText uses it as a sort key. Kind 1 treats the receiver as a
 * SharingManager and builds a RecordingSession from a session start and a re-ask session, or
 * returns null when something it needs is missing. Any other kind treats the receiver as a Toggle,
 * sets its enabled flag from one take in a TakeList and returns that flag.
 */
package app.audio2;

import app.cloud.DeviceInfo;
import app.cloud.ReportCodec;
import app.cloud.SessionStart;
import app.zenbenex.ExitHandler;
import app.takes.TakeList;
import app.toggle.Toggle;
import java.nio.charset.Charset;
import java.util.Set;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ConsentFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    /**
     * Picks the branch in invoke: 0 compares strings, 1 builds a recording session, and anything
     * else updates a toggle.
     */
    public final int kind;

    public ConsentFunction(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                String left = (String)first;
                String right = (String)second;
                Intrinsics.checkNotNullParameter(left, "p0");
                Intrinsics.checkNotNullParameter(right, "p1");
                Charset utf8 = Charsets.UTF_8;
                byte[] leftBytes = left.getBytes(utf8);
                byte[] rightBytes = right.getBytes(utf8);
                // Example: "a" against "ab" gives 1 - 2 = -1. "é" (bytes C3 A9) against "z" (7A)
                // gives 195 - 122 = 73, so accented text sorts after ASCII.
                int min = Math.min(leftBytes.length, rightBytes.length);
                // unsigned byte order, then the shorter one first
                for (int i = 0; i < min; i++) {
                    int diff = (leftBytes[i] & 0xff) - (rightBytes[i] & 0xff);
                    if (diff != 0) {
                        return diff;
                    }
                }
                return leftBytes.length - rightBytes.length;
            }
            case 1: {
                SessionStart start = (SessionStart)first;
                ReaskSession session = (ReaskSession)second;
                Intrinsics.checkNotNullParameter(start, "p0");
                Intrinsics.checkNotNullParameter(session, "p1");
                SharingManager manager = (SharingManager)this.receiver;
                int sampleRate = manager.store.changes;
                // Returns null when sharing is not allowed, when getIdentity throws, when no
                // consent version is stored, or when a custom- version has no stored text hash.
                if (manager.canShare()) {
                    kotlin.Triple attestation;
                    try {
                        attestation = manager.contributors.getIdentity();
                    } catch (Exception e) {
                        return null;
                    }
                    // The token is the Triple's first element, and the whole Triple is also passed
                    // to PayloadBuilder.
                    String token = (String) attestation.getFirst();
                    String model = manager.store.consentVersion;
                    if (model != null) {
                        String customName;
                        // Only versions starting with "custom-" (case-sensitive) need
                        // consentTextSha256; every other version passes null in its place.
                        if (kotlin.text.StringsKt.startsWith(model, "custom-", false)) {
                            customName = manager.store.consentTextSha256;
                            if (customName == null) {
                                return null;
                            }
                        } else {
                            customName = null;
                        }
                        // Reads the current time from timeSource and formats it as a UTC date
                        // string.
                        String local = ReportCodec.formatUtcDate(((Number) manager.settings.timeSource.invoke()).longValue());
                        DeviceInfo deviceInfo = manager.settings.storage;
                        UploadQueue outbox = manager.outbox;
                        PayloadBuilder request = new PayloadBuilder(start, model, token, attestation, local, deviceInfo, customName, session);
                        // The class id is start.inputRoute if that is in deviceClasses; otherwise
                        // it is the variantSource value if that is listed; otherwise it is
                        // "unknown". Example: an unlisted route together with an unlisted variant
                        // gives "unknown".
                        String classId = start.inputRoute;
                        Set deviceClasses = SharingManager.deviceClasses;
                        if (!deviceClasses.contains(classId)) {
                            classId = null;
                        }
                        if (classId == null) {
                            Object variant = manager.settings.variantSource.invoke();
                            classId = (String) (deviceClasses.contains((String) variant) ? variant : null);
                            if (classId == null) {
                                classId = "unknown";
                            }
                        }
                        // The session receives the manager's canShare check (ActionTask kind 1)
                        // and an ExitHandler bound to the manager, along with the store.changes
                        // value read above.
                        return new RecordingSession(outbox, request, classId, new ActionTask(manager, 1), sampleRate, new ExitHandler(manager, 1));
                    }
                }
                return null;
            }
            default: {
                TakeList takes = (TakeList)first;
                int index = ((Number)second).intValue();
                Intrinsics.checkNotNullParameter(takes, "p0");
                Toggle toggle = (Toggle)this.receiver;
                // isMissing is checked first, so takeAt is only reached for a present index. The
                // flag is true only when that take is also valid.
                toggle.enabled = !takes.isMissing(index) && takes.takeAt(index).isValid();
                return toggle.enabled;
            }
        }
    }
}
