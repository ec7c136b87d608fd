/*
 * Stand-in for the device's GIF decoder behind android.graphics.Movie, which Robolectric does not
 * decode: a shadow that reads the GIF with the JDK's ImageIO. Its size is the GIF's, its duration the
 * sum of its frame delays, and it draws a plain rectangle of its size.
 */
package com.obvolix.gifsviewer.stubs;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@Implements(Movie.class)
public class ShadowMovie {

    private int width, height, duration, time;

    /** null for a stream that is not a GIF, as the device's decoder answers. */
    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream input = ImageIO.createImageInputStream(is)) {
            if (!reader.getOriginatingProvider().canDecodeInput(input)) {
                return null;
            }
            reader.setInput(input);
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            shadow.width = reader.getWidth(0);
            shadow.height = reader.getHeight(0);
            for (int frame = 0; frame < reader.getNumImages(true); frame++) {
                IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(frame).getAsTree("javax_imageio_gif_image_1.0");
                NodeList control = tree.getElementsByTagName("GraphicControlExtension");
                if (control.getLength() > 0) {
                    // delays are in hundredths of a second
                    shadow.duration += 10 * Integer.parseInt(((IIOMetadataNode) control.item(0)).getAttribute("delayTime"));
                }
            }
            return movie;
        } finally {
            reader.dispose();
        }
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // The time is kept, but draw ignores it; Android's Movie draws the frame for that time.
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        canvas.drawRect(x, y, x + width, y + height, new Paint());
    }
}
