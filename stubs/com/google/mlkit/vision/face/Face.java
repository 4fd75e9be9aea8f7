// Stand-in for ML Kit's Face (com.google.mlkit.vision.face), which no registry serves. A face is
// known here only by its bounding box; eye landmarks and contours are placed in the box where eyes
// sit on a face seen from the front.
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Face {
    private static final int EYE_CONTOUR_POINTS = 16;

    private final Rect boundingBox;
    private final boolean withLandmarks;
    private final boolean withContours;

    Face(Rect boundingBox, boolean withLandmarks, boolean withContours) {
        this.boundingBox = boundingBox;
        this.withLandmarks = withLandmarks;
        this.withContours = withContours;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    // A box carries no head pose, so the face is taken to look straight at the camera.
    public float getHeadEulerAngleX() {
        return 0f;
    }

    public float getHeadEulerAngleY() {
        return 0f;
    }

    public float getHeadEulerAngleZ() {
        return 0f;
    }

    /** Null unless the detector was built with LANDMARK_MODE_ALL, or for a landmark not placed. */
    public FaceLandmark getLandmark(int landmarkType) {
        if (!withLandmarks) {
            return null;
        }
        PointF centre = eyeCentre(landmarkType == FaceLandmark.LEFT_EYE, landmarkType == FaceLandmark.RIGHT_EYE);
        return centre == null ? null : new FaceLandmark(centre);
    }

    /** Null unless the detector was built with CONTOUR_MODE_ALL, or for a contour not placed. */
    public FaceContour getContour(int contourType) {
        if (!withContours) {
            return null;
        }
        PointF centre = eyeCentre(contourType == FaceContour.LEFT_EYE, contourType == FaceContour.RIGHT_EYE);
        if (centre == null) {
            return null;
        }
        // An ellipse a fifth of the face wide and a tenth of it high around the eye centre.
        float radiusX = boundingBox.width() * 0.1f;
        float radiusY = boundingBox.height() * 0.05f;
        List<PointF> points = new ArrayList<>(EYE_CONTOUR_POINTS);
        for (int i = 0; i < EYE_CONTOUR_POINTS; i++) {
            double angle = 2 * Math.PI * i / EYE_CONTOUR_POINTS;
            points.add(new PointF(centre.x + (float) (radiusX * Math.cos(angle)),
                    centre.y + (float) (radiusY * Math.sin(angle))));
        }
        return new FaceContour(points);
    }

    /** Null: the stand-in does not classify eyes as open or closed. */
    public Float getLeftEyeOpenProbability() {
        return null;
    }

    /** Null: the stand-in does not classify eyes as open or closed. */
    public Float getRightEyeOpenProbability() {
        return null;
    }

    // Eyes sit 40% of the way down the face, 30% in from each side. The subject's left eye is on
    // the right of the picture.
    private PointF eyeCentre(boolean subjectLeft, boolean subjectRight) {
        float y = boundingBox.top + boundingBox.height() * 0.4f;
        if (subjectLeft) {
            return new PointF(boundingBox.left + boundingBox.width() * 0.7f, y);
        }
        if (subjectRight) {
            return new PointF(boundingBox.left + boundingBox.width() * 0.3f, y);
        }
        return null;
    }
}
