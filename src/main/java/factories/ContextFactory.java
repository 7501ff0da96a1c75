package factories;

import app.audio2.ConsentText;
import app.audio2.LocalizedStrings;
import kotlin.jvm.functions.Function0;

/** Kind 19: the SHA-256 fingerprint of a sharing copy's consent text (its consent version and strings), computed on first use. */
public final class ContextFactory implements Function0<String> {
    public final int kind;
    public final Object target;

    public ContextFactory(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public String invoke() {
        LocalizedStrings copy = (LocalizedStrings) target;
        return ConsentText.fingerprint(copy.consentVersion, copy.strings);
    }
}
