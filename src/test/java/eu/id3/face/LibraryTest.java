/*
 * Checks FaceLibrary's static entry points, namely version reporting, model file names and loading
 * a model from a path or a byte buffer, along with FaceException's codes and messages.
 */
package eu.id3.face;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class LibraryTest {

	@Test
	void versionStringMatchesVersionNumbers() {
		LibVersion version = FaceLibrary.getVersionEx();
		// The string form is major.minor.build joined with dots.
		assertEquals(version.major + "." + version.minor + "." + version.build, FaceLibrary.getVersion());
		// Two calls return equal, equally hashed versions, so the set keeps one.
		assertEquals(1, new HashSet<>(List.of(version, FaceLibrary.getVersionEx())).size());
		// equals is false both for null and for an object of another type.
		assertFalse(version.equals(null) || version.equals(FaceLibrary.getVersion()));
	}

	@Test
	void modelFileNameComesFromTheModel() {
		assertEquals("face_encoder_9a.id3nn", FaceLibrary.getModelFileName(FaceModel.FACE_ENCODER_9A));
	}

	@Test
	void modelsLoadFromTheirFileOrBuffer() {
		// Each load is paired with an unload of the same model and unit, so no model stays loaded
		// after the test.
		FaceLibrary.loadModel(TestFaces.MODELS, FaceModel.FACE_AGE_ESTIMATOR_1A, ProcessingUnit.CPU);
		FaceLibrary.unloadModel(FaceModel.FACE_AGE_ESTIMATOR_1A, ProcessingUnit.CPU);
		FaceLibrary.loadModelBuffer(new byte[] { 1 }, FaceModel.FACE_AGE_ESTIMATOR_1A, ProcessingUnit.CPU);
		FaceLibrary.unloadModel(FaceModel.FACE_AGE_ESTIMATOR_1A, ProcessingUnit.CPU);
	}

	@Test
	void missingModelFileOrUnitIsRefusedWithTheStandInMessage() {
		FaceException missing = assertThrows(FaceException.class,
				() -> FaceLibrary.loadModel("/nonexistent", FaceModel.FACE_DETECTOR_4B, ProcessingUnit.CPU));
		assertEquals(FaceError.INVALID_MODEL_PATH.getValue(), missing.getErrorCode());
		assertEquals("The specified model path is invalid", missing.getMessage());
		// The model path is valid here; only the GPU unit is refused.
		FaceException unit = assertThrows(FaceException.class,
				() -> FaceLibrary.loadModel(TestFaces.MODELS, FaceModel.FACE_DETECTOR_4B, ProcessingUnit.GPU));
		assertEquals(FaceError.PROCESSING_UNIT_UNAVAILABLE.getValue(), unit.getErrorCode());
	}

	@Test
	void unknownCodeHasAPlainMessage() {
		// A code with no known meaning still gets a message naming it.
		assertEquals("unknown error code -4242", new FaceException(-4242).getMessage());
	}
}
