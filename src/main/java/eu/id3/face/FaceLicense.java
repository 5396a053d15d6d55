package eu.id3.face;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Class exposing the license functions.
 */
public class FaceLicense {

    static {
        // Runs once when the class initializes, so the native library is loaded before any static
        // method below reaches a native call.
        FaceNative.loadLibraries();
    }

    /**
     * Every native returns an error code that is checked against FaceError.SUCCESS. Each int[]
     * ...SizeArray is a one-element in/out value: the caller puts the buffer capacity in [0], and
     * the native side leaves the length it wrote, or the length it needs, in the same slot.
     */
    static native int nActivate(
        String hardwareCode,
        String login,
        String password,
        String productReference,
        String commentary,
        String path);

    static native int nActivateActivationKey(
        String hardwareCode,
        String activationKey,
        String commentary,
        String path);

    static native int nActivateActivationKeyBuffer(
        String hardwareCode,
        String activationKey,
        String commentary,
        byte[] licenseFileBuffer,
        int[] licenseFileBufferSizeArray);

    static native int nActivateBuffer(
        String hardwareCode,
        String login,
        String password,
        String productReference,
        String commentary,
        byte[] licenseFileBuffer,
        int[] licenseFileBufferSizeArray);

    static native int nActivateSerialKey(
        String hardwareCode,
        String serialKey,
        String commentary,
        String path);

    static native int nActivateSerialKeyBuffer(
        String hardwareCode,
        String serialKey,
        String commentary,
        byte[] licenseFileBuffer,
        int[] licenseFileBufferSizeArray);

    static native int nCheckLicense(
        String licensePath);

    static native int nCheckLicenseBuffer(
        byte[] licenseData);

    static native int nCheckLicenseBufferWithCard(
        byte[] licenseData,
        byte[] challengeR1,
        int[] challengeR1SizeArray);

    static native int nCheckLicenseWithCard(
        String licensePath,
        byte[] challengeR1,
        int[] challengeR1SizeArray);

    static native int nCheckModule(
        String moduleName);

    static native int nFinalizeCheckLicenseWithCard(
        byte[] cryptogram);

    static native int nGetExpiryDate(
        byte[] expiryDate,
        int[] expiryDateSizeArray);

    static native int nGetExternalDriveHardwareCode(
        int hardwareCodeType,
        byte[] code,
        int[] codeSizeArray,
        String externalDrivePath);

    static native int nGetHostHardwareCode(
        int hardwareCodeType,
        byte[] code,
        int[] codeSizeArray);

    static native int nGetLicenseFileHardwareCode(
        byte[] licenseFileHardwareCode,
        int[] licenseFileHardwareCodeSizeArray);

    static native int nGetLicenseFileSerial(
        byte[] licenseFileSerial,
        int[] licenseFileSerialSizeArray);

    static native int nGetLicenseName(
        byte[] licenseName,
        int[] licenseNameSizeArray);

    static native int nGetLicenseOwner(
        byte[] licenseOwner,
        int[] licenseOwnerSizeArray);

    static native int nGetLicensePath(
        byte[] licensePath,
        int[] licensePathSizeArray);

    static native int nGetLicenseType(int[] faceLicenseTypeArray);

    static native int nGetModuleCount(int[] countArray);

    static native int nGetModuleName(int index, byte[] name, int[] nameSizeArray);

    static native int nGetModuleValue(String name, int[] valueArray);

    static native int nGetProductReference(byte[] productReference, int[] productReferenceSizeArray);

    static native int nGetRemainingDays(int[] remainingDaysArray);

    static native int nReactivate(
        String hardwareCode,
        String productReference,
        String path);

    static native int nReactivateBuffer(
        String hardwareCode,
        String productReference,
        byte[] licenseFileBuffer,
        int[] licenseFileBufferSizeArray);

    /**
     * Activate a license (file option)
     *
     * @param hardwareCode
     *            Hardware code of license to activate
     * @param login
     *            Login
     * @param password
     *            Password
     * @param productReference
     *            Product reference
     * @param commentary
     *            Commentary
     * @param path
     *            Path on which new license file will be saved
     * @throws FaceException
     *             Operation failure description
     */
    public static void activate(
        String hardwareCode,
        String login,
        String password,
        String productReference,
        String commentary,
        String path)
        throws FaceException {
        // In the path variant the license file is written by native code at path, so only the
        // error code comes back to Java.
        int err = nActivate(hardwareCode, login, password, productReference, commentary, path);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Activate a license (file option).
     *
     * @param hardwareCode
     *            Hardware code of license to activate
     * @param activationKey
     *            Activation key
     * @param commentary
     *            Commentary
     * @param path
     *            Path on which new license file will be saved
     * @throws FaceException
     *             Operation failure description
     */
    public static void activateActivationKey(
        String hardwareCode,
        String activationKey,
        String commentary,
        String path)
        throws FaceException {
        int err = nActivateActivationKey(hardwareCode, activationKey, commentary, path);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Activate a license (buffer option).
     *
     * @param hardwareCode
     *            Hardware code of license to activate
     * @param activationKey
     *            Activation key
     * @param commentary
     *            Commentary
     * @return License file bytes
     * @throws FaceException
     *             Operation failure description
     */
    public static byte[] activateActivationKeyBuffer(
        String hardwareCode,
        String activationKey,
        String commentary)
        throws FaceException {
        int err;
        // 2048 bytes is a first guess for the license file. A larger license goes through the
        // INSUFFICIENT_BUFFER branch below.
        byte[] licenseFileBuffer = new byte[2048];
        int[] licenseFileBufferSizeArray = new int[1];
        // This must match the array length allocated above, because it tells native code how many
        // bytes it may write.
        licenseFileBufferSizeArray[0] = 2048;
        err = nActivateActivationKeyBuffer(hardwareCode, activationKey, commentary, licenseFileBuffer, licenseFileBufferSizeArray);

        if ( err == FaceError.SUCCESS.getValue() ) {
            // Trims the array to the written length. For example, a 1500-byte license is returned
            // as 1500 bytes rather than 2048.
            licenseFileBuffer = Arrays.copyOf(licenseFileBuffer, licenseFileBufferSizeArray[0]);
            return licenseFileBuffer;
        } else if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            // On INSUFFICIENT_BUFFER, [0] holds the required length. The second call gets an array
            // of exactly that size, and the same slot now serves as its capacity.
            licenseFileBuffer = new byte[licenseFileBufferSizeArray[0]];
            // There is only one retry, so any failure here, including a second
            // INSUFFICIENT_BUFFER, ends in FaceException. On success the array is returned as
            // allocated, with no trim as in the first branch.
            err = nActivateActivationKeyBuffer(hardwareCode, activationKey, commentary, licenseFileBuffer, licenseFileBufferSizeArray);
            if ( err != FaceError.SUCCESS.getValue() )
                throw new FaceException(err);
            else
                return licenseFileBuffer;
        } else
            throw new FaceException(err);
    }

    /**
     * Activate a license (buffer option)
     *
     * @param hardwareCode
     *            Hardware code of license to activate
     * @param login
     *            Login
     * @param password
     *            Password
     * @param productReference
     *            Product reference
     * @param commentary
     *            Commentary
     * @return License file bytes
     * @throws FaceException
     *             Operation failure description
     */
    public static byte[] activateBuffer(
        String hardwareCode,
        String login,
        String password,
        String productReference,
        String commentary)
        throws FaceException {
        int err;
        // Uses the same two-call sizing as activateActivationKeyBuffer: 2048 bytes first, then
        // exactly the size reported by the native side.
        byte[] licenseFileBuffer = new byte[2048];
        int[] licenseFileBufferSizeArray = new int[1];
        licenseFileBufferSizeArray[0] = 2048;
        // Credentials and product reference are passed unchanged on both calls, so the retry
        // repeats the same activation request.
        err = nActivateBuffer(hardwareCode, login, password, productReference, commentary, licenseFileBuffer, licenseFileBufferSizeArray);

        if ( err == FaceError.SUCCESS.getValue() ) {
            licenseFileBuffer = Arrays.copyOf(licenseFileBuffer, licenseFileBufferSizeArray[0]);
            return licenseFileBuffer;
        } else if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseFileBuffer = new byte[licenseFileBufferSizeArray[0]];
            err = nActivateBuffer(hardwareCode, login, password, productReference, commentary, licenseFileBuffer, licenseFileBufferSizeArray);
            if ( err != FaceError.SUCCESS.getValue() )
                throw new FaceException(err);
            else
                return licenseFileBuffer;
        } else
            throw new FaceException(err);
    }

    /**
     * Activate a license (file option).
     *
     * @param hardwareCode
     *            Hardware code of license to activate
     * @param serialKey
     *            Serial key
     * @param commentary
     *            Commentary
     * @param path
     *            Path on which new license file will be saved
     * @throws FaceException
     *             Operation failure description
     */
    public static void activateSerialKey(
        String hardwareCode,
        String serialKey,
        String commentary,
        String path)
        throws FaceException {
        // In the path variant the result is written to a file at path, so success is signalled
        // only by the absence of an exception.
        int err = nActivateSerialKey(hardwareCode, serialKey, commentary, path);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Activate a license (buffer option).
     *
     * @param hardwareCode
     *            Hardware code of license to activate
     * @param serialKey
     *            Serial key
     * @param commentary
     *            Commentary
     * @return License file bytes
     * @throws FaceException
     *             Operation failure description
     */
    public static byte[] activateSerialKeyBuffer(
        String hardwareCode,
        String serialKey,
        String commentary)
        throws FaceException {
        int err;
        // The first attempt uses 2048 bytes. If the native side reports INSUFFICIENT_BUFFER, the
        // call is retried once with the reported size.
        byte[] licenseFileBuffer = new byte[2048];
        int[] licenseFileBufferSizeArray = new int[1];
        licenseFileBufferSizeArray[0] = 2048;
        err = nActivateSerialKeyBuffer(hardwareCode, serialKey, commentary, licenseFileBuffer, licenseFileBufferSizeArray);

        if ( err == FaceError.SUCCESS.getValue() ) {
            licenseFileBuffer = Arrays.copyOf(licenseFileBuffer, licenseFileBufferSizeArray[0]);
            return licenseFileBuffer;
        } else if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseFileBuffer = new byte[licenseFileBufferSizeArray[0]];
            err = nActivateSerialKeyBuffer(hardwareCode, serialKey, commentary, licenseFileBuffer, licenseFileBufferSizeArray);
            if ( err != FaceError.SUCCESS.getValue() )
                throw new FaceException(err);
            else
                return licenseFileBuffer;
        } else
            throw new FaceException(err);
    }

    /**
     * Check the validity of a license (file)
     *
     * @param licensePath
     *            Path to the license file
     * @throws FaceException
     *             Operation failure description
     */
    public static void checkLicense(
        String licensePath)
        throws FaceException {
        // There is no boolean result. Returning normally means the license is valid, and any other
        // code is thrown as FaceException.
        int err = nCheckLicense(licensePath);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Check the validity of a license (bytes)
     *
     * @param licenseData
     *            License file bytes
     * @throws FaceException
     *             Operation failure description
     */
    public static void checkLicenseBuffer(
        byte[] licenseData)
        throws FaceException {
        int err = nCheckLicenseBuffer(licenseData);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Check the validity of a license (bytes) with a smartcard
     *
     * @param licenseData
     *            License file (bytes)
     * @return Challenge (bytes)
     * @throws FaceException
     *             Operation failure description
     */
    public static byte[] checkLicenseBufferWithCard(
        byte[] licenseData)
        throws FaceException {
        int err;
        // 16 bytes is a first guess for the challenge. The size array carries the capacity in and
        // the challenge length out.
        byte[] challengeR1 = new byte[16];
        int[] challengeR1SizeArray = new int[1];
        challengeR1SizeArray[0] = 16;
        err = nCheckLicenseBufferWithCard(licenseData, challengeR1, challengeR1SizeArray);

        if ( err == FaceError.SUCCESS.getValue() ) {
            // Keeps only the reported bytes. For example, a reported length of 8 yields an 8-byte
            // challenge.
            challengeR1 = Arrays.copyOf(challengeR1, challengeR1SizeArray[0]);
            return challengeR1;
        } else if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            // The challenge is reallocated at the length reported by the failed call and requested
            // once more with the same license data.
            challengeR1 = new byte[challengeR1SizeArray[0]];
            err = nCheckLicenseBufferWithCard(licenseData, challengeR1, challengeR1SizeArray);
            if ( err != FaceError.SUCCESS.getValue() )
                throw new FaceException(err);
            else
                return challengeR1;
        } else
            throw new FaceException(err);
    }

    /**
     * Check the validity of a license (file) with a smartcard
     *
     * @param licensePath
     *            Path to the license file
     * @return Challenge (bytes)
     * @throws FaceException
     *             Operation failure description
     */
    public static byte[] checkLicenseWithCard(
        String licensePath)
        throws FaceException {
        int err;
        // Same sizing as the buffer variant: 16 bytes first, then one retry at the reported
        // length.
        byte[] challengeR1 = new byte[16];
        int[] challengeR1SizeArray = new int[1];
        challengeR1SizeArray[0] = 16;
        err = nCheckLicenseWithCard(licensePath, challengeR1, challengeR1SizeArray);

        if ( err == FaceError.SUCCESS.getValue() ) {
            challengeR1 = Arrays.copyOf(challengeR1, challengeR1SizeArray[0]);
            return challengeR1;
        } else if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            challengeR1 = new byte[challengeR1SizeArray[0]];
            err = nCheckLicenseWithCard(licensePath, challengeR1, challengeR1SizeArray);
            if ( err != FaceError.SUCCESS.getValue() )
                throw new FaceException(err);
            else
                return challengeR1;
        } else
            throw new FaceException(err);
    }

    /**
     * Check a module
     *
     * @param moduleName
     *            Module name
     * @throws FaceException
     *             Operation failure description
     */
    public static void checkModule(
        String moduleName)
        throws FaceException {
        // An unavailable or invalid module is reported by throwing FaceException, not by a return
        // value.
        int err = nCheckModule(moduleName);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Finalize the Internal Authentication request of the smartcard
     *
     * @param cryptogram
     *            Encrypted Challenge
     * @throws FaceException
     *             Operation failure description
     */
    public static void finalizeCheckLicenseWithCard(
        byte[] cryptogram)
        throws FaceException {
        // The cryptogram is the encrypted form of the challenge returned by checkLicenseWithCard
        // or checkLicenseBufferWithCard.
        int err = nFinalizeCheckLicenseWithCard(cryptogram);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Get the expiry date
     *
     * @return Expiry date
     * @throws FaceException
     *             Operation failure description
     */
    public static String getExpiryDate()
        throws FaceException {
        int err;
        // String getters start with 256 bytes. On INSUFFICIENT_BUFFER they retry once with the
        // reported size; for example, a 300-byte value triggers a second call with a 300-byte
        // array.
        byte[] expiryDate = new byte[256];
        int[] expiryDateSizeArray = new int[1];
        expiryDateSizeArray[0] = 256;
        err = nGetExpiryDate(expiryDate, expiryDateSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            expiryDate = new byte[expiryDateSizeArray[0]];
            err = nGetExpiryDate(expiryDate, expiryDateSizeArray);
        }
        // Checks either the first result, when it was not INSUFFICIENT_BUFFER, or the retry
        // result. A second INSUFFICIENT_BUFFER also ends up here and is thrown.
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        // Only the first [0] bytes are decoded, using the platform default charset, so unused
        // bytes of the buffer never appear in the string. A reported length of 0 yields an empty
        // string.
        return new String(expiryDate, 0, expiryDateSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the hardware code of an external drive
     *
     * @param hardwareCodeType
     *            Type of hardware code to retrieve
     * @param externalDrivePath
     *            External drive path
     * @return Hardware code of the external drive
     * @throws FaceException
     *             Operation failure description
     */
    public static String getExternalDriveHardwareCode(
        LicenseHardwareCodeType hardwareCodeType,
        String externalDrivePath)
        throws FaceException {
        int err;
        byte[] code = new byte[256];
        int[] codeSizeArray = new int[1];
        codeSizeArray[0] = 256;
        // A null hardwareCodeType throws NullPointerException here, before any native call.
        err = nGetExternalDriveHardwareCode(hardwareCodeType.getValue(), code, codeSizeArray, externalDrivePath);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            code = new byte[codeSizeArray[0]];
            // The retry repeats the same type and drive path with the enlarged buffer.
            err = nGetExternalDriveHardwareCode(hardwareCodeType.getValue(), code, codeSizeArray, externalDrivePath);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(code, 0, codeSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the hardware code of the current station
     *
     * @param hardwareCodeType
     *            Type of hardware code to retrieve
     * @return Hardware code of current station
     * @throws FaceException
     *             Operation failure description
     */
    public static String getHostHardwareCode(
        LicenseHardwareCodeType hardwareCodeType)
        throws FaceException {
        int err;
        byte[] code = new byte[256];
        int[] codeSizeArray = new int[1];
        codeSizeArray[0] = 256;
        // getValue() is read on each call, so a null hardwareCodeType fails in Java before the
        // native side runs.
        err = nGetHostHardwareCode(hardwareCodeType.getValue(), code, codeSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            code = new byte[codeSizeArray[0]];
            err = nGetHostHardwareCode(hardwareCodeType.getValue(), code, codeSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        // Decoding depends on the platform default charset, so non-ASCII bytes may decode
        // differently on different hosts.
        return new String(code, 0, codeSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the hardware code from a license file
     *
     * @return Hardware code from a license file
     * @throws FaceException
     *             Operation failure description
     */
    public static String getLicenseFileHardwareCode()
        throws FaceException {
        int err;
        byte[] licenseFileHardwareCode = new byte[256];
        int[] licenseFileHardwareCodeSizeArray = new int[1];
        licenseFileHardwareCodeSizeArray[0] = 256;
        // Uses the 256-byte first attempt and the single resize retry shared by all string
        // getters.
        err = nGetLicenseFileHardwareCode(licenseFileHardwareCode, licenseFileHardwareCodeSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseFileHardwareCode = new byte[licenseFileHardwareCodeSizeArray[0]];
            err = nGetLicenseFileHardwareCode(licenseFileHardwareCode, licenseFileHardwareCodeSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(licenseFileHardwareCode, 0, licenseFileHardwareCodeSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the serial number of a license file
     *
     * @return Serial number of a license file
     * @throws FaceException
     *             Operation failure description
     */
    public static String getLicenseFileSerial()
        throws FaceException {
        int err;
        byte[] licenseFileSerial = new byte[256];
        int[] licenseFileSerialSizeArray = new int[1];
        licenseFileSerialSizeArray[0] = 256;
        // Same sizing rule: 256 bytes first, then the size reported by INSUFFICIENT_BUFFER.
        err = nGetLicenseFileSerial(licenseFileSerial, licenseFileSerialSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseFileSerial = new byte[licenseFileSerialSizeArray[0]];
            err = nGetLicenseFileSerial(licenseFileSerial, licenseFileSerialSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(licenseFileSerial, 0, licenseFileSerialSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the name of the license
     *
     * @return Name of the license
     * @throws FaceException
     *             Operation failure description
     */
    public static String getLicenseName()
        throws FaceException {
        int err;
        byte[] licenseName = new byte[256];
        int[] licenseNameSizeArray = new int[1];
        licenseNameSizeArray[0] = 256;
        // Same two-call sizing as the other string getters.
        err = nGetLicenseName(licenseName, licenseNameSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseName = new byte[licenseNameSizeArray[0]];
            err = nGetLicenseName(licenseName, licenseNameSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(licenseName, 0, licenseNameSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the owner of the license
     *
     * @return Owner's name
     * @throws FaceException
     *             Operation failure description
     */
    public static String getLicenseOwner()
        throws FaceException {
        int err;
        byte[] licenseOwner = new byte[256];
        int[] licenseOwnerSizeArray = new int[1];
        licenseOwnerSizeArray[0] = 256;
        // A name longer than 256 bytes is fetched by the second call at its reported length.
        err = nGetLicenseOwner(licenseOwner, licenseOwnerSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseOwner = new byte[licenseOwnerSizeArray[0]];
            err = nGetLicenseOwner(licenseOwner, licenseOwnerSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(licenseOwner, 0, licenseOwnerSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the loaded license path
     *
     * @return Licence path
     * @throws FaceException
     *             Operation failure description
     */
    public static String getLicensePath()
        throws FaceException {
        int err;
        byte[] licensePath = new byte[256];
        int[] licensePathSizeArray = new int[1];
        licensePathSizeArray[0] = 256;
        // The returned path is decoded from the reported byte count, not up to the first zero
        // byte.
        err = nGetLicensePath(licensePath, licensePathSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licensePath = new byte[licensePathSizeArray[0]];
            err = nGetLicensePath(licensePath, licensePathSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(licensePath, 0, licensePathSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the type of the loaded license
     *
     * @return Type of the loaded license
     * @throws FaceException
     *             Operation failure description
     */
    public static LicenseType getLicenseType()
        throws FaceException {
        int err;
        int[] faceLicenseTypeArray = new int[1];
        // The native side writes the type code into [0]. It is read and converted only after
        // SUCCESS.
        err = nGetLicenseType(faceLicenseTypeArray);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        else
            return LicenseType.fromValue(faceLicenseTypeArray[0]);
    }

    /**
     * Get modules count
     *
     * @return modules count
     * @throws FaceException
     *             Operation failure description
     */
    public static int getModuleCount()
        throws FaceException {
        int err;
        int[] countArray = new int[1];
        // The count in [0] is returned only on SUCCESS. On failure it is never read.
        err = nGetModuleCount(countArray);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        else
            return countArray[0];
    }

    /**
     * Get module name at index
     *
     * @param index
     *            index
     * @return module name
     * @throws FaceException
     *             Operation failure description
     */
    public static String getModuleName(
        int index)
        throws FaceException {
        int err;
        byte[] name = new byte[256];
        int[] nameSizeArray = new int[1];
        nameSizeArray[0] = 256;
        // index is forwarded without any check in Java, and the native error code decides whether
        // it is accepted.
        err = nGetModuleName(index, name, nameSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            name = new byte[nameSizeArray[0]];
            err = nGetModuleName(index, name, nameSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(name, 0, nameSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get module value
     *
     * @param name
     *            module name
     * @return module value
     * @throws FaceException
     *             Operation failure description
     */
    public static int getModuleValue(
        String name)
        throws FaceException {
        int err;
        int[] valueArray = new int[1];
        // The value comes back through [0] and is returned only on SUCCESS.
        err = nGetModuleValue(name, valueArray);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        else
            return valueArray[0];
    }

    /**
     * Get the product reference of the license
     *
     * @return Product reference of the license
     * @throws FaceException
     *             Operation failure description
     */
    public static String getProductReference()
        throws FaceException {
        int err;
        byte[] productReference = new byte[256];
        int[] productReferenceSizeArray = new int[1];
        productReferenceSizeArray[0] = 256;
        // 256 bytes first, with one retry at the reported size.
        err = nGetProductReference(productReference, productReferenceSizeArray);
        if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            productReference = new byte[productReferenceSizeArray[0]];
            err = nGetProductReference(productReference, productReferenceSizeArray);
        }
        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        return new String(productReference, 0, productReferenceSizeArray[0], Charset.defaultCharset());
    }

    /**
     * Get the number of remaining days for the loaded license
     *
     * @return Number of remaining days
     * @throws FaceException
     *             Operation failure description
     */
    public static int getRemainingDays()
        throws FaceException {
        int err;
        int[] remainingDaysArray = new int[1];
        // The day count comes from the native side as is, and Java adds no clamping or range
        // check.
        err = nGetRemainingDays(remainingDaysArray);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
        else
            return remainingDaysArray[0];
    }

    /**
     * Reactivate a license (file option)
     *
     * @param hardwareCode
     *            Hardware code of license to reactivate
     * @param productReference
     *            Product reference
     * @param path
     *            Path on which new license file will be saved
     * @throws FaceException
     *             Operation failure description
     */
    public static void reactivate(
        String hardwareCode,
        String productReference,
        String path)
        throws FaceException {
        // The reactivated license is written by native code to path, and Java only checks the
        // error code.
        int err = nReactivate(hardwareCode, productReference, path);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

    /**
     * Reactivate a license (buffer option)
     *
     * @param hardwareCode
     *            Hardware code of license to reactivate
     * @param productReference
     *            Product reference
     * @return License file bytes
     * @throws FaceException
     *             Operation failure description
     */
    public static byte[] reactivateBuffer(
        String hardwareCode,
        String productReference)
        throws FaceException {
        int err;
        // Same two-call sizing as the other license buffers: 2048 bytes first, then the exact
        // reported size.
        byte[] licenseFileBuffer = new byte[2048];
        int[] licenseFileBufferSizeArray = new int[1];
        licenseFileBufferSizeArray[0] = 2048;
        err = nReactivateBuffer(hardwareCode, productReference, licenseFileBuffer, licenseFileBufferSizeArray);

        if ( err == FaceError.SUCCESS.getValue() ) {
            // Trims the 2048-byte array to the length the native side reported writing.
            licenseFileBuffer = Arrays.copyOf(licenseFileBuffer, licenseFileBufferSizeArray[0]);
            return licenseFileBuffer;
        } else if ( err == FaceError.INSUFFICIENT_BUFFER.getValue() ) {
            licenseFileBuffer = new byte[licenseFileBufferSizeArray[0]];
            // A single retry with the same arguments. Any non-SUCCESS result, including another
            // INSUFFICIENT_BUFFER, is thrown.
            err = nReactivateBuffer(hardwareCode, productReference, licenseFileBuffer, licenseFileBufferSizeArray);
            if ( err != FaceError.SUCCESS.getValue() )
                throw new FaceException(err);
            else
                return licenseFileBuffer;
        } else
            throw new FaceException(err);
    }
}
