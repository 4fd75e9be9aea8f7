// Stand-in for ML Kit's FaceLandmark (com.google.mlkit.vision.face), which no registry serves:
// one point of a face, in image coordinates.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

public class FaceLandmark {
    /** The centre of the subject's left eye, which is on the right of an unmirrored picture. */
    public static final int LEFT_EYE = 4;
    /** The centre of the subject's right eye. */
    public static final int RIGHT_EYE = 10;

    private final PointF position;

    FaceLandmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
