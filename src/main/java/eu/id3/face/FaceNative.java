package eu.id3.face;

public class FaceNative {

	// Directory prefix the library file is loaded from; null uses the system library path
	private static String libPath = null;

	// Running on Windows?
	private static boolean windows = false;

	// Running on macOS?
	private static boolean macos = false;

	/**
	 * With no path set, the platform library search resolves the bare name. Otherwise the file
	 * name is built by plain concatenation, so the path must end with a separator. For example,
	 * "/opt/" gives "/opt/id3Face.so" on Linux, with no "lib" prefix added.
	 */
	private static void loadLib(String lib) {
		if (libPath == null)
			System.loadLibrary(lib);
		else {
			if (windows)
				System.load(libPath + lib + ".dll");
			else if (macos)
				System.load(libPath + lib + ".dylib");
			else
				System.load(libPath + lib + ".so");
		}
	}

	public static void setPath(String path) {
		libPath = path;
	}

	public static String getPath() {
		return libPath;
	}

	/**
	 * The OS flags must be set before loadLib runs, because they choose the file extension.
	 */
	public static void loadLibraries() {
		String osName = System.getProperty("os.name");
		windows = osName.contains("Windows");
		macos = osName.contains("Mac");
		loadLib("id3Face");
	}
}
