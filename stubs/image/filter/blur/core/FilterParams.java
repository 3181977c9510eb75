// Stand-in for the blur library's parameters (the library is not served): the area to blur,
// width x height from the top left, and the blur radius in pixels.
package image.filter.blur.core;

public class FilterParams {
    public int width;
    public int height;
    public int radius;
}
