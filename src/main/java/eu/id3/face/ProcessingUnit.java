package eu.id3.face;

/**
 * <p>
 * <b>Byte values : </b>
 * </p>
 * <ul>
 * <li>{@link #CPU = 0}</li>
 * <li>{@link #GPU = 1}</li>
 * <li>{@link #OPENCL = 2}</li>
 * <li>{@link #CUDA = 3}</li>
 * <li>{@link #METAL = 4}</li>
 * <li>{@link #VULKAN = 5}</li>
 * </ul>
 * 
 */
public enum ProcessingUnit
{
	/**
	 * These numbers are the codes used on the native side; fromValue relies on each being
	 * distinct.
	 */
	CPU(0),
	GPU(1),
	OPENCL(2),
	CUDA(3),
	METAL(4),
	VULKAN(5);

	private final int value;

	ProcessingUnit(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * Retrieves the corresponding <code>ProcessingUnit</code> enum
	 * from the specified integer value.
	 *
	 * @param value 	the value to find
	 * @return			The corresponding <code>ProcessingUnit</code> enum
	 * @throws			IllegalArgumentException
	 */
	public static ProcessingUnit fromValue(int value) {
		// Unmatched values throw IllegalArgumentException, so any code added natively must also be
		// added here.
		ProcessingUnit[] types = ProcessingUnit.values();
		for(ProcessingUnit type:types) {
			if(type.getValue() == value) return type;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}
	
	/**
	 * Passes this unit's number to the native message lookup.
	 */
	String getMessage() {
		return nGetFaceErrorMessage(value);
	}
	
	static native String nGetFaceErrorMessage(int value);
}
