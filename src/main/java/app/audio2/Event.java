/*
 * Immutable value describing one consent-prompt occurrence: a required type plus optional fields
 * such as an answer, passed to SharingManager.applyEvent and on to ConsentPolicy.transition. A bit
 * mask in the constructor nulls the optional fields a caller does not use, and equality, hashing
 * and toString cover all six fields.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;

/** Something that happened to the consent prompt, fed to the consent policy. */
public final class Event {
    public final String type;
    public final String end;
    public final Long speechMs;
    public final Boolean offered;
    public final String answer;
    public final Boolean on;

    /** Each set bit of {@code mask} (2 to 32) leaves the matching optional field null. */
    public Event(String type, String end, Long speechMs, Boolean offered, String answer, Boolean on, int mask) {
        // Bit values: 2 end, 4 speechMs, 8 offered, 16 answer, 32 on; bit 1 is not checked, so
        // type is always kept. Example: 62 = 2+4+8+16+32 clears every optional field and leaves
        // only type, while 46 = 2+4+8+32 keeps answer, as the "answer" events do.
        if ((mask & 2 /*end*/) != 0) end = null;
        if ((mask & 4 /*speechMs*/) != 0) speechMs = null;
        if ((mask & 8 /*offered*/) != 0) offered = null;
        if ((mask & 16 /*answer*/) != 0) answer = null;
        if ((mask & 32 /*on*/) != 0) on = null;
        this.type = type;
        this.end = end;
        this.speechMs = speechMs;
        this.offered = offered;
        this.answer = answer;
        this.on = on;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Event)) {
            return false;
        }
        Event event = (Event) other;
        if (!Intrinsics.areEqual(this.type, event.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.end, event.end)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.speechMs, event.speechMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.offered, event.offered)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.answer, event.answer)) {
            return false;
        }
        return Intrinsics.areEqual(this.on, event.on);
    }

    @Override
    public final int hashCode() {
        // Null optional fields contribute 0, matching the null-safe comparison in equals.
        int result = this.type.hashCode();
        result = result * 31 + (this.end == null ? 0 : end.hashCode());
        result = result * 31 + (this.speechMs == null ? 0 : speechMs.hashCode());
        result = result * 31 + (this.offered == null ? 0 : offered.hashCode());
        result = result * 31 + (this.answer == null ? 0 : answer.hashCode());
        result = result * 31 + (this.on == null ? 0 : on.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "Event(type=" + this.type + ", end=" + this.end + ", speechMs=" + this.speechMs + ", offered=" + this.offered + ", answer=" + this.answer + ", on=" + this.on + ')';
    }
}
