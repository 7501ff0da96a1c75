/*
 * Result of a check: whether it was correct, an optional mistake count, and a list of rules.
 * CORRECT is the shared correct result with no count and no rules.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.collections.EmptyList;

import java.util.List;

public final class ZenbenexResult {
    public static final ZenbenexResult CORRECT;
    public static final Regex USERNAME_PATTERN;
    public final boolean correct;
    public final Integer mistakes;
    public final List rules;

    static {
        EmptyList emptyList = EmptyList.INSTANCE;
        CORRECT = new ZenbenexResult(true, null, emptyList);
        // Matches a lowercase letter followed by up to 23 lowercase letters, digits or
        // underscores, so names run from 1 to 24 characters.
        USERNAME_PATTERN = new Regex("^[a-z][a-z0-9_]{0,23}$");
    }

    public ZenbenexResult(boolean correct, Integer mistakes, List rules) {
        this.correct = correct;
        this.mistakes = mistakes;
        this.rules = rules;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ZenbenexResult)) {
            return false;
        }
        ZenbenexResult zenbenexResult = (ZenbenexResult) obj;
        return zenbenexResult.correct == this.correct && Intrinsics.areEqual(zenbenexResult.mistakes, this.mistakes) && zenbenexResult.rules.equals(this.rules);
    }

    public final int hashCode() {
        // correct is weighted by 961, mistakes by 31 and rules by 1; a null mistake count hashes
        // as 0.
        int i = (this.correct ? 1 : 0) * 961;
        Integer num = this.mistakes;
        return this.rules.hashCode() + (((num != null ? num.intValue() : 0) * 31) + i);
    }

    public final String toString() {
        // Every correct result prints as "correct", hiding any mistakes or rules it carries.
        if (this.correct) {
            return "correct";
        }
        return "incorrect(mistakes=" + this.mistakes + ", rules=" + this.rules + ")";
    }
}
