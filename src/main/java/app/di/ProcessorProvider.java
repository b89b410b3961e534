/*
 * Supplies, through Dagger's Factory interface, a new FrameProcessor on every get(), built from
 * the current Context and CameraSession providers.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProcessorProvider implements Factory<FrameProcessor> {
    private final Provider<Context> contextProvider;
    private final Provider<CameraSession> sessionProvider;

    public ProcessorProvider(Provider<Context> context, Provider<CameraSession> session) {
        this.contextProvider = context;
        this.sessionProvider = session;
    }

    public static ProcessorProvider create(Provider<Context> context, Provider<CameraSession> session) {
        return new ProcessorProvider(context, session);
    }

    /**
     * The session arrives as Object and is cast, so any argument that is not a CameraSession
     * throws ClassCastException here.
     */
    public static FrameProcessor newInstance(Context context, Object session) {
        return new FrameProcessor(context, (CameraSession) session);
    }

    @Override
    public FrameProcessor get() {
        return newInstance(this.contextProvider.get(), this.sessionProvider.get());
    }
}
