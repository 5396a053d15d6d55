package eu.id3.face;

/**
 * Plain value holder for a library version; fields are public and mutable, and equality compares
 * all three numbers.
 */
public class LibVersion {
	/**
	 * Major version number.
	 */
	public int major;
	/**
	 * Minor version number.
	 */
	public int minor;
	/**
	 * Build version number.
	 */
	public int build;

	/**
	 * LibVersion() default constructor.
	 */
	public LibVersion() {

	}

	/**
	 * LibVersion(int major, int minor, int build) constructor.
	 */
	public LibVersion(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/**
	 * LibVersion(LibVersion libVersion) copy constructor.
	 */
	public LibVersion(LibVersion libVersion) {
		this.major = libVersion.major;
		this.minor = libVersion.minor;
		this.build = libVersion.build;
	}

	@Override
	public boolean equals(Object obj) {
		// The cast throws ClassCastException for another type and a null argument throws
		// NullPointerException; hashCode is not overridden, so hash-based collections won't treat
		// equal versions as equal.
		LibVersion item = (LibVersion) obj;
		return (this.major == item.major) && (this.minor == item.minor) && (this.build == item.build);
	}
}
