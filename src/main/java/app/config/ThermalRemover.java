/*
 * Zero-argument function that unregisters one ThermalListener from PowerManager and returns Unit
 * whether or not the removal succeeds.
 */
package app.config;

import android.os.PowerManager;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class ThermalRemover extends Lambda implements Function0 {
    public final ThermalListener listener;
    public final PowerManager powerManager;

    public ThermalRemover(PowerManager powerManager, ThermalListener thermalListener) {
        super(0);
        this.powerManager = powerManager;
        this.listener = thermalListener;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        try {
            // Any exception from removal is swallowed, so a repeated call still returns Unit
            // normally.
            this.powerManager.removeThermalStatusListener(this.listener);
            return unit;
        } catch (Exception unused) {
            return unit;
        }
    }
}
