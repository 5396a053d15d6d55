/*
 * Checks that licensing refuses every check and activation. A file or buffer check gives
 * INVALID_LICENSE, or LICENSE_NOT_FOUND when the file is missing. Queries about a loaded licence
 * give LICENSE_NOT_FOUND, and activation gives UNREACHABLE_SERVER and writes no file. Hardware
 * codes do succeed: each comes out as 16 upper-case hex digits, repeats for the same source and
 * differs between sources. refused() pins both the numeric code and the message.
 */
package eu.id3.face;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The licence check stays in force: nothing passes it, and there is no licence server. */
class LicenseTest {

	/**
	 * JUnit supplies a fresh empty directory for each test.
	 */
	@TempDir
	Path dir;

	/** The call fails with the licence error and the stand-in's message for it. */
	private static void refused(LicenseError error, Executable call) {
		// The message must be the enum constant's name followed by " error", e.g. "INVALID_LICENSE
		// error".
		FaceException e = assertThrows(FaceException.class, call);
		assertEquals(error.getValue(), e.getErrorCode());
		assertEquals(error.name() + " error", e.getMessage());
	}

	@Test
	void missingLicenceFileIsNotFound() {
		String missing = dir.resolve("none.lic").toString();
		// A missing path is refused in the same way with or without the card variant.
		refused(LicenseError.LICENSE_NOT_FOUND, () -> FaceLicense.checkLicense(missing));
		refused(LicenseError.LICENSE_NOT_FOUND, () -> FaceLicense.checkLicenseWithCard(missing));
		// a directory is not a licence file either
		refused(LicenseError.LICENSE_NOT_FOUND, () -> FaceLicense.checkLicense(dir.toString()));
	}

	@Test
	void licenceWithAnyContentIsInvalid() throws Exception {
		byte[] content = "licence for everything\n".getBytes();
		Path file = Files.write(dir.resolve("any.lic"), content);
		refused(LicenseError.INVALID_LICENSE, () -> FaceLicense.checkLicense(file.toString()));
		refused(LicenseError.INVALID_LICENSE, () -> FaceLicense.checkLicenseWithCard(file.toString()));
		refused(LicenseError.INVALID_LICENSE, () -> FaceLicense.checkLicenseBuffer(content));
		// An empty buffer counts as an invalid licence, not a missing one.
		refused(LicenseError.INVALID_LICENSE, () -> FaceLicense.checkLicenseBuffer(new byte[0]));
		refused(LicenseError.INVALID_LICENSE, () -> FaceLicense.checkLicenseBufferWithCard(content));
		// nothing was loaded by those checks
		refused(LicenseError.LICENSE_NOT_FOUND, () -> FaceLicense.finalizeCheckLicenseWithCard(new byte[16]));
		refused(LicenseError.LICENSE_NOT_FOUND, FaceLicense::getLicenseName);
		refused(LicenseError.LICENSE_NOT_FOUND, FaceLicense::getLicenseType);
		refused(LicenseError.LICENSE_NOT_FOUND, FaceLicense::getModuleCount);
		refused(LicenseError.LICENSE_NOT_FOUND, () -> FaceLicense.checkModule("face"));
	}

	@Test
	void activationFindsNoServerAndWritesNothing() {
		// A real host code is passed, so the failures below come from activation itself and not
		// from a bad code.
		String code = FaceLicense.getHostHardwareCode(LicenseHardwareCodeType.LINUX_OS);
		Path out = dir.resolve("new.lic");
		refused(LicenseError.UNREACHABLE_SERVER,
				() -> FaceLicense.activate(code, "login", "password", "ref", "", out.toString()));
		refused(LicenseError.UNREACHABLE_SERVER, () -> FaceLicense.activateSerialKeyBuffer(code, "serial", ""));
		refused(LicenseError.UNREACHABLE_SERVER, () -> FaceLicense.reactivate(code, "ref", out.toString()));
		refused(LicenseError.UNREACHABLE_SERVER, () -> FaceLicense.reactivateBuffer(code, "ref"));
		// The refused activations must not have created the licence file they were given.
		assertFalse(Files.exists(out));
	}

	@Test
	void hardwareCodesAreStableAndComeFromTheirSource() {
		String host = FaceLicense.getHostHardwareCode(LicenseHardwareCodeType.LINUX_OS);
		// The host code is 16 upper-case hex digits and repeats on a second call.
		assertTrue(host.matches("[0-9A-F]{16}"), host);
		assertEquals(host, FaceLicense.getHostHardwareCode(LicenseHardwareCodeType.LINUX_OS));

		String drive = FaceLicense.getExternalDriveHardwareCode(LicenseHardwareCodeType.LINUX_OS, dir.toString());
		assertTrue(drive.matches("[0-9A-F]{16}"), drive);
		assertEquals(drive, FaceLicense.getExternalDriveHardwareCode(LicenseHardwareCodeType.LINUX_OS, dir.toString()));
		// The code depends on the given path: another directory gives another code, and the drive
		// code also differs from the host code.
		assertNotEquals(drive, FaceLicense.getExternalDriveHardwareCode(LicenseHardwareCodeType.LINUX_OS, "/"));
		assertNotEquals(host, drive);

		// A directory that doesn't exist is a parameter error, not "not found".
		refused(LicenseError.INVALID_PARAMETER, () -> FaceLicense.getExternalDriveHardwareCode(
				LicenseHardwareCodeType.LINUX_OS, dir.resolve("gone").toString()));
		// The test expects the Linux code types to work on this host and the Windows ones to be
		// refused.
		refused(LicenseError.DEVICE_NOT_COMPATIBLE,
				() -> FaceLicense.getHostHardwareCode(LicenseHardwareCodeType.WINDOWS_OS));
		refused(LicenseError.DEVICE_NOT_COMPATIBLE, () -> FaceLicense.getExternalDriveHardwareCode(
				LicenseHardwareCodeType.WINDOWS_USB, dir.toString()));
	}
}
