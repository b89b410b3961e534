package app.di;

import android.content.Context;

public final class ProcessorProvider implements J0.b_2<FrameProcessor> {
    private final i2.a_2<Context> contextProvider;
    private final i2.a_2<CameraSession> sessionProvider;

    public ProcessorProvider(i2.a_2<Context> context, i2.a_2<CameraSession> session) {
        this.contextProvider = context;
        this.sessionProvider = session;
    }

    public static ProcessorProvider create(i2.a_2<Context> context, i2.a_2<CameraSession> session) {
        return new ProcessorProvider(context, session);
    }

    /**
     * The session arrives as Object and is cast, so anything other than a CameraSession throws
     * ClassCastException here.
     */
    public static FrameProcessor newInstance(Context context, Object session) {
        return new FrameProcessor(context, (CameraSession) session);
    }

    @Override
    public FrameProcessor get() {
        // Each call builds a new FrameProcessor from freshly fetched dependencies.
        return newInstance(this.contextProvider.get(), this.sessionProvider.get());
    }
}
