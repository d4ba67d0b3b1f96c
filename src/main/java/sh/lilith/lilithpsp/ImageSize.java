package sh.lilith.lilithpsp;

/**
 * Pixel size of a picked image.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
