// Stand-in for the camera library's CameraView (com.flurgle.camerakit), which no registry serves.
// There is no camera here, so a run supplies what the device would: the picture the camera sees
// (setFrame), the microphone level (setMicLevel) and which cameras the device has
// (setInstalledFacings). Opening, closing, switching and recording report through CameraListener.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class CameraView extends View {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private static final int MAX_AMPLITUDE = 32767;

    private static volatile Bitmap frame;
    private static volatile int micLevel;
    private static volatile int[] installedFacings = {FACING_BACK, FACING_FRONT};

    /** The picture every camera of the device sees from now on; null when it sees nothing yet. */
    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    /** The level in decibels that the microphone picks up from now on. */
    public static void setMicLevel(int level) {
        micLevel = level;
    }

    /** The cameras the device has, by facing. Opening or switching to one it lacks fails. */
    public static void setInstalledFacings(int... facings) {
        installedFacings = facings.clone();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable openTask = this::open;
    private CameraListener listener;
    private boolean opening;
    private volatile boolean opened;
    // The camera that faces the user, unless setFacing picks another.
    private int facing = FACING_FRONT;
    private boolean testMode;
    private volatile boolean monitoring;
    private volatile boolean recording;
    private long recordStart;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** In test mode the microphone level is monitored whenever the camera is open, not only while recording. */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public int getFacing() {
        return facing;
    }

    /** An open camera is closed and the camera with the new facing opened. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (opened) {
            stop();
            start();
        }
    }

    /** Starts the camera. It opens on the main thread shortly after, or reports an error. */
    public void start() {
        if (opened || opening) {
            return;
        }
        opening = true;
        mainHandler.post(openTask);
    }

    private void open() {
        opening = false;
        if (!isInstalled(facing)) {
            if (listener != null) {
                listener.onCameraError(new RuntimeException("Fail to connect to camera service"));
            }
            return;
        }
        opened = true;
        monitoring = testMode;
        invalidate();
        if (listener != null) {
            listener.onCameraOpened();
        }
    }

    /** Stops the camera. A recording still running is dropped. */
    public void stop() {
        mainHandler.removeCallbacks(openTask);
        opening = false;
        if (!opened) {
            return;
        }
        opened = false;
        monitoring = false;
        recording = false;
        invalidate();
        if (listener != null) {
            listener.onCameraClosed();
        }
    }

    /** Stops the microphone monitor that test mode started when the camera opened. */
    public void stopMonitoring() {
        monitoring = false;
    }

    /** Switches between the front and the back camera. Throws when the device lacks the other one. */
    public void toggleFacing() {
        int next = facing == FACING_FRONT ? FACING_BACK : FACING_FRONT;
        if (!isInstalled(next)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        setFacing(next);
    }

    /** Starts recording video. */
    public void startRecordingVideo() {
        if (!opened || recording) {
            return;
        }
        recording = true;
        recordStart = SystemClock.uptimeMillis();
    }

    /** Whether a recording is running. */
    public boolean isRecording() {
        return recording;
    }

    /** Stops the recording, writes it to a file and hands the file to onVideoTaken. */
    public void stopRecordingVideo() {
        if (!recording) {
            return;
        }
        recording = false;
        int duration = (int) (SystemClock.uptimeMillis() - recordStart);
        File dir = getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        File video = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        // The video shows the picture the camera sees when the recording stops, black if none.
        Bitmap picture = getBitmap();
        int width = picture != null ? picture.getWidth() : Math.max(getWidth(), 16);
        int height = picture != null ? picture.getHeight() : Math.max(getHeight(), 16);
        int[] pixels = new int[width * height];
        if (picture != null) {
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            Arrays.fill(pixels, Color.BLACK);
        }
        try {
            // H.264 4:2:0 needs an even width and height; an odd last column or row is left out.
            VideoWriter.write(video, evenCrop(pixels, width, height), width & ~1, height & ~1, duration);
        } catch (IOException e) {
            if (listener != null) {
                listener.onCameraError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onVideoTaken(video);
        }
    }

    /** Focuses at (x, y). The stand-in's cameras have a fixed focus, so nothing changes. */
    public void focusAt(float x, float y) {
    }

    /** The current picture at the size of the preview, or null while closed or before there is a picture. */
    public Bitmap getBitmap() {
        Bitmap current = frame;
        if (!opened || current == null) {
            return null;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            return Bitmap.createScaledBitmap(current, getWidth(), getHeight(), true);
        }
        return current.copy(current.getConfig(), false);
    }

    /** The microphone level in decibels while it is monitored or recorded, else 0. */
    public int getVideoVolumes() {
        return opened && (monitoring || recording) ? micLevel : 0;
    }

    /** The peak amplitude (0 to 32767) while recording, else 0. The level is 20 log10 of it. */
    public int getMaxAmplitude() {
        if (!opened || !recording || micLevel <= 0) {
            return 0;
        }
        return (int) Math.min(MAX_AMPLITUDE, Math.round(Math.pow(10, micLevel / 20.0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onTapToFocus(event.getX(), event.getY());
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap current = frame;
        if (opened && current != null) {
            canvas.drawBitmap(current, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    private static int[] evenCrop(int[] pixels, int width, int height) {
        int evenWidth = width & ~1;
        int evenHeight = height & ~1;
        if (evenWidth == width && evenHeight == height) {
            return pixels;
        }
        int[] cropped = new int[evenWidth * evenHeight];
        for (int y = 0; y < evenHeight; y++) {
            System.arraycopy(pixels, y * width, cropped, y * evenWidth, evenWidth);
        }
        return cropped;
    }

    private static boolean isInstalled(int facing) {
        for (int installed : installedFacings) {
            if (installed == facing) {
                return true;
            }
        }
        return false;
    }
}
