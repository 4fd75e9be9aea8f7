// Stand-in for ML Kit's FaceDetection (com.google.mlkit.vision.face), which no registry serves.
// Its detector takes the colour of the picture's top-left pixel as the background and reports one
// face: the box around every pixel that differs from that colour. A picture of one colour has no
// face.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient() {
        return getClient(new FaceDetectorOptions.Builder().build());
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new BoxFaceDetector(options);
    }

    private static final class BoxFaceDetector implements FaceDetector {
        // A pixel differs from the background when one channel is further off than this.
        private static final int TOLERANCE = 32;

        private final FaceDetectorOptions options;

        BoxFaceDetector(FaceDetectorOptions options) {
            this.options = options;
        }

        @Override
        public Task<List<Face>> process(InputImage image) {
            try {
                return Tasks.forResult(detect(image));
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }

        private List<Face> detect(InputImage image) {
            Bitmap bitmap = image.getBitmapInternal();
            if (image.getRotationDegrees() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(image.getRotationDegrees());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            int background = pixels[0];
            int left = width;
            int top = height;
            int right = -1;
            int bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (differs(pixels[y * width + x], background)) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (right < 0) {
                return Collections.emptyList();
            }
            List<Face> faces = new ArrayList<>(1);
            faces.add(new Face(new Rect(left, top, right + 1, bottom + 1),
                    options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL,
                    options.contourMode == FaceDetectorOptions.CONTOUR_MODE_ALL));
            return faces;
        }

        @Override
        public void close() {
            // Nothing is held between calls, so there is nothing to release.
        }

        private static boolean differs(int pixel, int background) {
            return Math.abs(Color.red(pixel) - Color.red(background)) > TOLERANCE
                    || Math.abs(Color.green(pixel) - Color.green(background)) > TOLERANCE
                    || Math.abs(Color.blue(pixel) - Color.blue(background)) > TOLERANCE;
        }
    }
}
