/*
 * Supplies, through Dagger's Factory interface, a new CameraSession on every get(), built from a
 * Context and two SessionSource providers.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.session.SessionSource;

public final class SessionProvider implements Factory<CameraSession> {
    private final Provider<Context> contextProvider;
    private final Provider<SessionSource> configProvider;
    private final Provider<SessionSource> stateProvider;

    /**
     * Both sources share one type, so only argument order tells them apart: config is always
     * passed before state, here, in newInstance() and on into the CameraSession constructor.
     */
    public SessionProvider(Provider<Context> context, Provider<SessionSource> config, Provider<SessionSource> state) {
        this.contextProvider = context;
        this.configProvider = config;
        this.stateProvider = state;
    }

    public static SessionProvider create(Provider<Context> context, Provider<SessionSource> config, Provider<SessionSource> state) {
        return new SessionProvider(context, config, state);
    }

    public static CameraSession newInstance(Context context, SessionSource config, SessionSource state) {
        return new CameraSession(context, config, state);
    }

    @Override
    public CameraSession get() {
        return newInstance(this.contextProvider.get(), this.configProvider.get(), this.stateProvider.get());
    }
}
