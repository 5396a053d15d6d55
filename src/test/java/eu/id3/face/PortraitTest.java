/*
 * Checks that a new Portrait starts empty, that a processed portrait survives a byte-buffer round
 * trip while truncated bytes are refused, and that a clone keeps its data after the source is
 * cleared. processed() builds the portrait the other tests compare: it draws one face, creates the
 * portrait from it, then runs geometry and photographic quality estimation so that attributes,
 * pose and checkpoints hold values. assertSamePortrait compares two portraits field by field.
 */
package eu.id3.face;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortraitTest {

	@BeforeAll
	static void models() {
		// @BeforeAll runs once, before any test in the class, so every test finds the listed
		// models already loaded.
		TestFaces.load(PortraitProcessorTest.MODELS);
	}

	/**
	 * Canvas of 300x360 with a face of width 170 centred on (150, 180); drawFace makes its height
	 * 170*4/3 = 226 by integer division.
	 */
	static Portrait processed() {
		PortraitProcessor processor = new PortraitProcessor();
		Portrait portrait = processor.createPortrait(TestFaces.face(300, 360, 150, 180, 170));
		processor.estimateGeometryQuality(portrait);
		processor.estimatePhotographicQuality(portrait);
		return portrait;
	}

	@Test
	void newPortraitHoldsNothing() {
		Portrait portrait = new Portrait();
		assertEquals(PortraitStatus.UNDEFINED, portrait.getStatus());
		assertNull(portrait.getFaceTemplate());
		assertNull(portrait.getImage());
		assertNull(portrait.getTrackedFace());
		// Landmarks come back as an empty list rather than null.
		assertEquals(0, portrait.getLandmarks().getCount());
		// getSubjectPosition returns an int, so it is compared with the enum's numeric value.
		assertEquals(SubjectPosition.UNDEFINED.getValue(), portrait.getSubjectPosition());
		assertEquals(PortraitInstruction.NONE, portrait.getInstruction());
	}

	/** The portrait's values, objects and checkpoints match. */
	static void assertSamePortrait(Portrait expected, Portrait actual) {
		assertEquals(expected.getStatus(), actual.getStatus());
		assertEquals(expected.getFaceId(), actual.getFaceId());
		assertEquals(expected.getQualityScore(), actual.getQualityScore());
		assertEquals(expected.getInstruction(), actual.getInstruction());
		assertEquals(expected.getQualityCheckpoints(), actual.getQualityCheckpoints());
		assertEquals(expected.getGeometricAttributes(), actual.getGeometricAttributes());
		assertEquals(expected.getPhotographicAttributes(), actual.getPhotographicAttributes());
		assertEquals(expected.getPose(), actual.getPose());
		// Only landmark 3's y and the tracked face's left edge are compared, so the expected
		// portrait must hold at least four landmarks and a tracked face, or this line throws.
		assertEquals(expected.getLandmarks().get(3).y, actual.getLandmarks().get(3).y);
		assertEquals(expected.getTrackedFace().getBounds().left, actual.getTrackedFace().getBounds().left);
		assertArrayEquals(expected.getImage().getData(), actual.getImage().getData());
		assertArrayEquals(expected.getFaceTemplate().toBuffer(), actual.getFaceTemplate().toBuffer());
	}

	@Test
	void bufferRoundTripsAndRejectsOtherBytes() {
		Portrait portrait = processed();
		byte[] buffer = portrait.toBuffer();
		assertSamePortrait(portrait, Portrait.fromBuffer(buffer));
		// Dropping the last 5 bytes must make fromBuffer throw FaceException with
		// INVALID_PARAMETER.
		byte[] cut = java.util.Arrays.copyOf(buffer, buffer.length - 5);
		assertEquals(FaceError.INVALID_PARAMETER.getValue(),
				assertThrows(FaceException.class, () -> Portrait.fromBuffer(cut)).getErrorCode());
		// an empty portrait round-trips too
		assertNull(Portrait.fromBuffer(new Portrait().toBuffer()).getImage());
	}

	@Test
	void cloneCopiesAndClearEmpties() {
		Portrait portrait = processed();
		// The clone is taken before clear().
		Portrait copy = portrait.clone();
		portrait.clear();
		// Comparing the clone with a freshly processed portrait shows that it kept its data after
		// the source was cleared, and that processing the same drawing twice gives equal results.
		assertSamePortrait(processed(), copy);
		assertEquals(PortraitStatus.UNDEFINED, portrait.getStatus());
		assertNull(portrait.getFaceTemplate());
		// After clear the checkpoints report -1, here imageSharp.
		assertEquals(-1, portrait.getQualityCheckpoints().imageSharp);
		// A Portrait built on handle 0 refuses calls with INVALID_HANDLE.
		assertEquals(FaceError.INVALID_HANDLE.getValue(),
				assertThrows(FaceException.class, () -> new Portrait(0).getAge()).getErrorCode());
	}
}
