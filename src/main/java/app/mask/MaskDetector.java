package app.mask;

import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Classifies a face crop with a TensorFlow Lite model. The model takes one inputSize x inputSize
 * RGB image and gives one score per line of the label file. Instances come from
 * MaskDetectorFactory.create.
 */
public final class MaskDetector {
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;

    private final Interpreter interpreter;
    private final List<String> labels;
    private final int inputSize;
    private final boolean quantized;
    private final int[] pixels;
    private final ByteBuffer imageData;

    MaskDetector(Interpreter interpreter, List<String> labels, int inputSize, boolean quantized) {
        this.interpreter = interpreter;
        this.labels = labels;
        this.inputSize = inputSize;
        this.quantized = quantized;
        this.pixels = new int[inputSize * inputSize];
        // A quantized model reads one byte per channel, a float model one float per channel.
        int bytesPerChannel = quantized ? 1 : 4;
        this.imageData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * bytesPerChannel);
        this.imageData.order(ByteOrder.nativeOrder());
    }

    /**
     * The bitmap must be inputSize x inputSize. Returns one result per label, highest confidence
     * first.
     */
    public List<Recognition> detect(Bitmap bitmap) {
        bitmap.getPixels(pixels, 0, inputSize, 0, 0, inputSize, inputSize);
        imageData.rewind();
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            if (quantized) {
                imageData.put((byte) r);
                imageData.put((byte) g);
                imageData.put((byte) b);
            } else {
                imageData.putFloat((r - IMAGE_MEAN) / IMAGE_STD);
                imageData.putFloat((g - IMAGE_MEAN) / IMAGE_STD);
                imageData.putFloat((b - IMAGE_MEAN) / IMAGE_STD);
            }
        }

        List<Recognition> results = new ArrayList<>(labels.size());
        if (quantized) {
            byte[][] scores = new byte[1][labels.size()];
            interpreter.run(imageData, scores);
            for (int i = 0; i < labels.size(); i++) {
                results.add(new Recognition(labels.get(i), (scores[0][i] & 0xFF) / 255.0f));
            }
        } else {
            float[][] scores = new float[1][labels.size()];
            interpreter.run(imageData, scores);
            for (int i = 0; i < labels.size(); i++) {
                results.add(new Recognition(labels.get(i), scores[0][i]));
            }
        }
        Collections.sort(results, (a, b) -> Float.compare(b.confidence, a.confidence));
        return results;
    }

    /**
     * One label of the label file with the score the model gave it.
     */
    public static final class Recognition {
        private final String label;
        private final float confidence;

        Recognition(String label, float confidence) {
            this.label = label;
            this.confidence = confidence;
        }

        public String getLabel() {
            return label;
        }
    }
}
