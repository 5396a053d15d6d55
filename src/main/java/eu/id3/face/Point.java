package eu.id3.face;

/**
 * Plain value holder for a point in pixels; fields are public and mutable, and the native side
 * reads and fills them by name.
 */
public class Point {
	/**
	 * Horizontal coordinate in pixels.
	 */
	public int x;
	/**
	 * Vertical coordinate in pixels.
	 */
	public int y;

	/**
	 * Point() default constructor.
	 */
	public Point() {

	}
}
