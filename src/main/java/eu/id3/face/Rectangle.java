package eu.id3.face;

/**
 * Plain value holder for a rectangle's location and dimensions in pixels; fields are public and
 * mutable, and the native side reads and fills them by name.
 */
public class Rectangle {
	/**
	 * Horizontal coordinate of the left edge in pixels.
	 */
	public int left;
	/**
	 * Vertical coordinate of the top edge in pixels.
	 */
	public int top;
	/**
	 * Width in pixels.
	 */
	public int width;
	/**
	 * Height in pixels.
	 */
	public int height;

	/**
	 * Rectangle() default constructor.
	 */
	public Rectangle() {

	}
}
