// Stand-in for CameraX's androidx.camera.core.ImageAnalysis (CameraX is not served here). The
// virtual back camera (sensor turned 90 degrees, as on most phones) makes YUV_420_888 frames at
// the target resolution in sensor orientation: the picture named by the system property
// camera.image, upright as the view sees it, centred and fitted into a square half the frame's
// shorter side, on grey (plain grey without the property). Bound with an analyzer, it hands one
// frame at a time to the analyzer's executor, the next one after close(), until it is unbound or
// the analyzer is cleared.
package androidx.camera.core;

import android.util.Size;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class ImageAnalysis extends UseCase {

    /** Paces frames at about 30 a second. */
    private static final ScheduledExecutorService FRAME_CLOCK = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "virtual-camera");
        thread.setDaemon(true);
        return thread;
    });

    private static final byte GREY = (byte) 128;

    private final Size resolution;
    private final int rotationDegrees;
    private Executor executor;
    private Analyzer analyzer;
    private boolean bound;
    private boolean frameOut;
    private byte[] luminance;
    private byte[] chroma;

    public interface Analyzer {
        void analyze(ImageProxy image);

        default Size getDefaultTargetResolution() {
            return null;
        }
    }

    private ImageAnalysis(Size target, int targetRotation) {
        // The target is given as the display sees it; the sensor's frames are landscape.
        this.resolution = new Size(Math.max(target.getWidth(), target.getHeight()),
                Math.min(target.getWidth(), target.getHeight()));
        // Turn that shows a frame upright on a display at this rotation (0..3, quarter turns).
        this.rotationDegrees = ((90 - 90 * targetRotation) % 360 + 360) % 360;
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        deliver();
    }

    public synchronized void clearAnalyzer() {
        this.analyzer = null;
    }

    /**
     * Gives the size even before binding, unlike CameraX, which returns null until the use case is
     * bound to a camera.
     */
    public ResolutionInfo getResolutionInfo() {
        return new ResolutionInfo(resolution);
    }

    @Override
    public synchronized void bindToCamera() {
        this.luminance = picture(resolution.getWidth(), resolution.getHeight(), rotationDegrees);
        this.chroma = new byte[(resolution.getWidth() / 2) * (resolution.getHeight() / 2)];
        Arrays.fill(chroma, GREY);
        this.bound = true;
        deliver();
    }

    @Override
    public synchronized void unbindFromCamera() {
        this.bound = false;
    }

    private synchronized void deliver() {
        if (!bound || analyzer == null || frameOut) {
            return;
        }
        frameOut = true;
        final Analyzer target = analyzer;
        final ImageProxy frame = new Frame(luminance, chroma);
        executor.execute(() -> target.analyze(frame));
    }

    private synchronized void closed() {
        frameOut = false;
        FRAME_CLOCK.schedule(this::deliver, 33L, TimeUnit.MILLISECONDS);
    }

    /** The Y plane: the picture turned back by rotationDegrees, luminance 0..255. */
    private static byte[] picture(int width, int height, int rotationDegrees) {
        byte[] y = new byte[width * height];
        Arrays.fill(y, GREY);
        String path = System.getProperty("camera.image");
        BufferedImage image = null;
        try {
            image = path == null ? null : ImageIO.read(new File(path));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return y;
        }
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = frame.createGraphics();
        graphics.setColor(new Color(128, 128, 128));
        graphics.fillRect(0, 0, width, height);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.translate(width / 2.0, height / 2.0);
        graphics.rotate(-Math.toRadians(rotationDegrees));
        double scale = Math.min(width, height) / 2.0 / Math.max(image.getWidth(), image.getHeight());
        graphics.scale(scale, scale);
        graphics.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
        graphics.dispose();
        int[] rgb = frame.getRGB(0, 0, width, height, null, 0, width);
        for (int i = 0; i < rgb.length; i++) {
            int r = (rgb[i] >> 16) & 0xff;
            int g = (rgb[i] >> 8) & 0xff;
            int b = rgb[i] & 0xff;
            y[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
        }
        return y;
    }

    /**
     * Frames carry no image info, so their rotation is not reported with them, unlike CameraX,
     * where getImageInfo().getRotationDegrees() gives it.
     */
    private final class Frame implements ImageProxy {
        private final PlaneProxy[] planes;
        private boolean open = true;

        Frame(byte[] luminance, byte[] chroma) {
            this.planes = new PlaneProxy[]{plane(luminance), plane(chroma), plane(chroma)};
        }

        private PlaneProxy plane(byte[] data) {
            final ByteBuffer buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
            return () -> buffer;
        }

        @Override
        public int getWidth() {
            return resolution.getWidth();
        }

        @Override
        public int getHeight() {
            return resolution.getHeight();
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            synchronized (ImageAnalysis.this) {
                if (!open) {
                    return;
                }
                open = false;
            }
            closed();
        }
    }

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public static final class Builder {
        private Size targetResolution = new Size(640, 480);
        /**
         * Defaults to 0, unlike CameraX, which takes the default display's rotation when the use
         * case is built.
         */
        private int targetRotation;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            // Only STRATEGY_KEEP_ONLY_LATEST: one frame is out at a time.
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution, targetRotation);
        }
    }
}
