// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit.vision.face), which no registry
// serves. Landmark and contour modes decide whether found faces carry landmarks and contours.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    final int landmarkMode;
    final int contourMode;

    private FaceDetectorOptions(int landmarkMode, int contourMode) {
        this.landmarkMode = landmarkMode;
        this.contourMode = contourMode;
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int contourMode = CONTOUR_MODE_NONE;

        /** Accepted for the caller's sake; the stand-in has one speed. */
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        /** Accepted for the caller's sake; the stand-in does not classify, so eye-open probabilities stay null. */
        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(landmarkMode, contourMode);
        }
    }
}
