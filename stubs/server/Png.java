// Backend replacement (see BackendServer): a blank 1x1 PNG that stands in for the buildings' logos, and
// the check that a signature sent as raw bytes is a PNG.
package server;

import java.util.Base64;

final class Png {
    static final byte[] BLANK = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static boolean isPng(byte[] bytes) {
        return bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    private Png() {
    }
}
