// Backend replacement (see BackendServer): a blank 1x1 PNG that stands in for the buildings' logos.
package server;

import java.util.Base64;

final class Png {
    static final byte[] BLANK = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private Png() {
    }
}
