// Stand-in for ML Kit's FaceContour (com.google.mlkit.vision.face), which no registry serves:
// the outline of one part of a face, in image coordinates.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public class FaceContour {
    /** The outline of the subject's left eye. */
    public static final int LEFT_EYE = 6;
    /** The outline of the subject's right eye. */
    public static final int RIGHT_EYE = 7;

    private final List<PointF> points;

    FaceContour(List<PointF> points) {
        this.points = points;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
