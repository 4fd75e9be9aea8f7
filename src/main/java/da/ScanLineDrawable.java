package da;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * The band of a scan line: a vertical gradient, clear at the top and the line colour at the
 * bottom, over contentHeight pixels. CircleRenderer.drawProgressBar fills a bar with this shader.
 */
public final class ScanLineDrawable {
    private final float contentHeight;
    private final Shader shader;

    public ScanLineDrawable(int color, float contentHeight) {
        this.contentHeight = contentHeight;
        this.shader = new LinearGradient(0.0f, 0.0f, 0.0f, contentHeight,
                Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)), color,
                Shader.TileMode.CLAMP);
    }

    public float getContentHeight() {
        return this.contentHeight;
    }

    public Shader getShader() {
        return this.shader;
    }
}
