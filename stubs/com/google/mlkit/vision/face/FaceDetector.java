// Stand-in for ML Kit's FaceDetector (com.google.mlkit.vision.face), which no registry serves.
// Instances come from FaceDetection.getClient.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface FaceDetector {
    /** Finds the faces in the image; listeners added to the task run on the main thread. */
    Task<List<Face>> process(InputImage image);

    /** Releases the detector; it is not used after this. */
    void close();
}
