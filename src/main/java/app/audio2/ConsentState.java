/*
 * Immutable snapshot of consent progress: the consent value, ask and session counters, install and
 * last-ask times, and the AppState for the current app launch. copy builds changed instances,
 * choosing field by field through a bit mask. equals and hashCode compare all eight fields, so two
 * states with the same values are interchangeable.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

public final class ConsentState {
    public final String consent;
    public final int asks;
    public final int sessions;
    public final int lastAskSession;
    public final Long installedAt;
    public final Long lastAskAt;
    public final Long lastAskDay;
    public final AppState app;

    public ConsentState(String consent, int asks, int sessions, int lastAskSession,
            Long installedAt, Long lastAskAt, Long lastAskDay, AppState app) {
        Intrinsics.checkNotNullParameter(consent, "consent");
        Intrinsics.checkNotNullParameter(app, "app");
        this.consent = consent;
        this.asks = asks;
        this.sessions = sessions;
        this.lastAskSession = lastAskSession;
        this.installedAt = installedAt;
        this.lastAskAt = lastAskAt;
        this.lastAskDay = lastAskDay;
        this.app = app;
    }

    // Each set bit in flags keeps the state's own value instead of the given one.
    public static ConsentState copy(ConsentState state, String consent, int asks, int sessions,
            int lastAskSession, Long lastAskAt, Long lastAskDay, AppState app, int flags) {
        // Bits are 1 consent, 2 asks, 4 sessions, 8 lastAskSession, 0x20 lastAskAt and 0x40
        // lastAskDay. For example 126 replaces only consent, 123 only sessions, and 21 replaces
        // asks, lastAskSession, lastAskAt and lastAskDay.
        String newConsent = (flags & 1) != 0 ? state.consent : consent;
        int newAsks = (flags & 2) != 0 ? state.asks : asks;
        int newSessions = (flags & 4) != 0 ? state.sessions : sessions;
        int newLastAskSession = (flags & 8) != 0 ? state.lastAskSession : lastAskSession;
        // installedAt is always carried over; no argument can change it.
        Long installedAt = state.installedAt;
        Long newLastAskAt = (flags & 0x20) != 0 ? state.lastAskAt : lastAskAt;
        Long newLastAskDay = (flags & 0x40) != 0 ? state.lastAskDay : lastAskDay;
        state.getClass();
        // Throws if the chosen consent is null, so a null consent argument needs bit 1 set.
        Intrinsics.checkNotNullParameter(newConsent, "consent");
        // app has no flag bit and always comes from the argument.
        return new ConsentState(newConsent, newAsks, newSessions, newLastAskSession, installedAt, newLastAskAt,
                newLastAskDay, app);
    }

    @Override
    public final boolean equals(Object o) {
        // Compares all eight fields; the Long fields and app go through a null-safe equality.
        if (this == o) return true;
        if (!(o instanceof ConsentState)) return false;
        ConsentState other = (ConsentState) o;
        if (!Intrinsics.areEqual(consent, other.consent)) return false;
        if (asks != other.asks) return false;
        if (sessions != other.sessions) return false;
        if (lastAskSession != other.lastAskSession) return false;
        if (!Intrinsics.areEqual(installedAt, other.installedAt)) return false;
        if (!Intrinsics.areEqual(lastAskAt, other.lastAskAt)) return false;
        if (!Intrinsics.areEqual(lastAskDay, other.lastAskDay)) return false;
        if (!Intrinsics.areEqual(app, other.app)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 31 and counting a null as
        // 0.
        int h = consent.hashCode() * 31;
        int hAsks = Helpers.hashInt(asks, h, 31);
        int hSessions = Helpers.hashInt(sessions, hAsks, 31);
        int hLastSession = Helpers.hashInt(lastAskSession, hSessions, 31);
        Long installed = installedAt;
        int hInstalled = (hLastSession + (installed == null ? 0 : installed.hashCode())) * 31;
        Long lastAt = lastAskAt;
        int hLastAt = (hInstalled + (lastAt == null ? 0 : lastAt.hashCode())) * 31;
        Long lastDay = lastAskDay;
        int hLastDay = (hLastAt + (lastDay != null ? lastDay.hashCode() : 0)) * 31;
        return app.hashCode() + hLastDay;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("State(consent=");
        builder.append(consent);
        builder.append(", asks=");
        builder.append(asks);
        builder.append(", sessions=");
        Helpers.appendIntPair(builder, sessions, ", lastAskSession=", lastAskSession, ", installedAt=");
        return builder.append(installedAt).append(", lastAskAt=").append(lastAskAt).append(", lastAskDay=")
                .append(lastAskDay).append(", app=").append(app).append(")").toString();
    }
}
