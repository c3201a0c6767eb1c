// Backend replacement (see BackendServer): the buildings' logos, each one solid rounded shape that stands in
// for the missing art, and the check that a signature sent as raw bytes is a PNG.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Png {
    /** The colour logo, shown on the home screen's start, from where it moves into the toolbar. */
    static final byte[] COLOR_LOGO = logo(new Color(0xF57C00));
    /** The white logo, shown on a survey's start: light grey, so that it shows on a white screen too. */
    static final byte[] WHITE_LOGO = logo(new Color(0xB0BEC5));

    static boolean isPng(byte[] bytes) {
        return bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    /** A 600 x 300 PNG, the size of the largest place that shows a logo (200 x 100 dp) at 3x density. */
    private static byte[] logo(Color color) {
        BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(color);
        graphics.fillRoundRect(0, 0, 600, 300, 120, 120);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private Png() {
    }
}
