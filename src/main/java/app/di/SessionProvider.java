package app.di;

import android.content.Context;

import app.session.SessionSource;

/**
 * Factory that builds a new CameraSession on every get(). The SessionSource type is injected
 * twice, so only argument order separates config from state.
 */
public final class SessionProvider implements J0.b_2<CameraSession> {
    private final i2.a_2<Context> contextProvider;
    private final i2.a_2<SessionSource> configProvider;
    private final i2.a_2<SessionSource> stateProvider;

    public SessionProvider(i2.a_2<Context> context, i2.a_2<SessionSource> config, i2.a_2<SessionSource> state) {
        this.contextProvider = context;
        this.configProvider = config;
        this.stateProvider = state;
    }

    public static SessionProvider create(i2.a_2<Context> context, i2.a_2<SessionSource> config, i2.a_2<SessionSource> state) {
        return new SessionProvider(context, config, state);
    }

    /**
     * Argument order must match the CameraSession constructor: config before state.
     */
    public static CameraSession newInstance(Context context, SessionSource config, SessionSource state) {
        return new CameraSession(context, config, state);
    }

    @Override
    public CameraSession get() {
        return newInstance(this.contextProvider.get(), this.configProvider.get(), this.stateProvider.get());
    }
}
