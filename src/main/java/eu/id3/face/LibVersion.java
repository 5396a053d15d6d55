package eu.id3.face;

import java.util.Objects;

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
		// A null argument fails instanceof and yields false.
		if (!(obj instanceof LibVersion)) return false;
		LibVersion item = (LibVersion) obj;
		return (this.major == item.major) && (this.minor == item.minor) && (this.build == item.build);
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, build);
	}
}
