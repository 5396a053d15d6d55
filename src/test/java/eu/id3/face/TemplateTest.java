/*
 * Checks face templates from encoding through comparison, quality, storage and merging. Each
 * template comes from a drawn face: drawing() paints it, encode() detects the largest face and
 * encodes it with a fresh encoder of the given model, and score() compares two templates with a
 * fresh matcher. The tests assert scores against the FMR thresholds, check that quality follows
 * face size and sharpness, check the encoder's IOD and model preconditions, and cover byte, file,
 * BIT and BDT output, rejection of corrupt input, update() merging, and the list and dictionary
 * containers.
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateTest {

	@BeforeAll
	static void models() {
		// Loads the detector and both encoders, 9A and 9B, so tests can mix template formats.
		TestFaces.load(FaceModel.FACE_DETECTOR_4B, FaceModel.FACE_ENCODER_9A, FaceModel.FACE_ENCODER_9B);
	}

	/** A 400x300 canvas with one face centred on (cx, cy). */
	static BufferedImage drawing(int cx, int cy, int width, double eyeSpacing) {
		// With eyeSpacing 0.4 and width 120 the face is 120x160, its eye centres are 48 px apart,
		// and the mouth spans 0.3 of the width.
		BufferedImage image = TestFaces.canvas(400, 300);
		TestFaces.drawFace(image, cx, cy, width, width * 4 / 3, eyeSpacing, 0.3);
		return image;
	}

	/** The template of the largest face of the drawing, by a new encoder of the model. */
	static FaceTemplate encode(BufferedImage drawing, FaceModel model) {
		// Try-with-resources closes the encoder, face, list, detector and image in reverse order.
		// The returned template is not among these resources, so it stays usable.
		try (Image image = TestFaces.toImage(drawing); FaceDetector detector = new FaceDetector();
				DetectedFaceList faces = detector.detectFaces(image); DetectedFace face = faces.getLargestFace();
				FaceEncoder encoder = new FaceEncoder()) {
			encoder.setModel(model);
			return encoder.createTemplate(image, face);
		}
	}

	static FaceTemplate encode(int cx, int cy, int width, double eyeSpacing) {
		return encode(drawing(cx, cy, width, eyeSpacing), FaceModel.FACE_ENCODER_9A);
	}

	/**
	 * A new matcher per call, closed once the score is returned.
	 */
	static int score(FaceTemplate a, FaceTemplate b) {
		try (FaceMatcher matcher = new FaceMatcher()) {
			return matcher.compareTemplates(a, b);
		}
	}

	@Test
	void sameFaceMovedAndResizedMatchesAndAnotherFaceDoesNot() {
		// Eye spacing relative to width is what separates these drawings. Copies with spacing 0.4
		// at other centres and widths must score above the FMR10000 threshold. Spacings of 0.55 or
		// 0.3 must score below the FMR100 threshold.
		FaceTemplate face = encode(200, 150, 120, 0.4);
		assertEquals(FaceTemplateFormat.V9A, face.getFormat());
		assertTrue(score(face, encode(130, 160, 160, 0.4)) > FaceMatcherThreshold.FMR10000.getValue());
		assertTrue(score(face, encode(260, 140, 90, 0.4)) > FaceMatcherThreshold.FMR10000.getValue());
		assertTrue(score(face, encode(200, 150, 120, 0.55)) < FaceMatcherThreshold.FMR100.getValue());
		assertTrue(score(face, encode(200, 150, 120, 0.3)) < FaceMatcherThreshold.FMR100.getValue());
		FaceTemplate other = encode(drawing(200, 150, 120, 0.4), FaceModel.FACE_ENCODER_9B);
		assertEquals(FaceTemplateFormat.V9B, other.getFormat());
		// Comparing a V9A template with a V9B one is refused with INVALID_TEMPLATE_FORMAT.
		assertEquals(FaceError.INVALID_TEMPLATE_FORMAT.getValue(), errorCode(() -> score(face, other)));
	}

	@Test
	void qualityRisesWithSizeAndSharpness() {
		BufferedImage small = drawing(200, 150, 90, 0.4), large = drawing(200, 150, 180, 0.4);
		// A 5x5 box kernel with each weight 1/25 sums to 1, so it blurs without changing overall
		// brightness. EDGE_NO_OP copies the 2-pixel border unfiltered.
		float[] box = new float[25];
		Arrays.fill(box, 1 / 25f);
		BufferedImage blurred = new ConvolveOp(new Kernel(5, 5, box), ConvolveOp.EDGE_NO_OP, null).filter(large, null);
		// The 180-wide sharp face must out-score both the 90-wide face and its blurred copy, and
		// its quality must lie in 0..100.
		int quality = encode(large, FaceModel.FACE_ENCODER_9A).getQuality();
		assertTrue(quality > encode(small, FaceModel.FACE_ENCODER_9A).getQuality());
		assertTrue(quality > encode(blurred, FaceModel.FACE_ENCODER_9A).getQuality());
		assertTrue(quality >= 0 && quality <= 100);
	}

	@Test
	void encoderNeedsItsModelAndTheMinimalIod() {
		try (Image image = TestFaces.toImage(drawing(200, 150, 120, 0.4)); FaceDetector detector = new FaceDetector();
				DetectedFaceList faces = detector.detectFaces(image); DetectedFace face = faces.getLargestFace();
				FaceEncoder encoder = new FaceEncoder()) {
			// computeQuality must give the same number that createTemplate stores in the template.
			assertEquals(encoder.computeQuality(image, face), encoder.createTemplate(image, face).getQuality());
			// Setting the minimum IOD one pixel above the detected face's IOD makes both calls
			// refuse with IOD_TOO_SMALL.
			encoder.setMinimalIod(face.getInterocularDistance() + 1);
			assertEquals(FaceError.IOD_TOO_SMALL.getValue(), errorCode(() -> encoder.createTemplate(image, face)));
			assertEquals(FaceError.IOD_TOO_SMALL.getValue(), errorCode(() -> encoder.computeQuality(image, face)));
			// The IOD limit is reset to 0 so that the failures below can come only from the model.
			encoder.setMinimalIod(0);
			// 8B is unloaded first so it is certainly absent. setModel accepts it anyway, and the
			// error appears only when encoding or warming up.
			FaceLibrary.unloadModel(FaceModel.FACE_ENCODER_8B, ProcessingUnit.CPU);
			encoder.setModel(FaceModel.FACE_ENCODER_8B);
			assertEquals(FaceError.UNLOADED_MODEL.getValue(), errorCode(() -> encoder.createTemplate(image, face)));
			assertEquals(FaceError.UNLOADED_MODEL.getValue(), errorCode(encoder::warmUp));
		}
	}

	@Test
	void templateRoundTripsThroughBufferAndFile(@TempDir Path dir) throws Exception {
		FaceTemplate face = encode(200, 150, 120, 0.4);
		byte[] buffer = face.toBuffer();
		FaceTemplate back = FaceTemplate.fromBuffer(buffer);
		// 10000 is the score of a template against its own decoded copy.
		assertEquals(10000, score(face, back));
		assertEquals(face.getQuality(), back.getQuality());
		String file = dir.resolve("face.tpl").toString();
		face.toFile(file);
		assertArrayEquals(buffer, FaceTemplate.fromFile(file).toBuffer());
		// The BIT output ends with the plain template buffer. Changing either argument, 4000 to
		// 5000 or 1 to 2, changes the bytes.
		byte[] bit = face.toBit(4000, 1);
		assertArrayEquals(buffer, Arrays.copyOfRange(bit, bit.length - buffer.length, bit.length));
		assertFalse(Arrays.equals(bit, face.toBit(5000, 1)));
		assertFalse(Arrays.equals(bit, face.toBit(4000, 2)));
		// BDT output also ends with the plain buffer.
		byte[] bdt = face.toBdt();
		assertArrayEquals(buffer, Arrays.copyOfRange(bdt, bdt.length - buffer.length, bdt.length));

		int invalid = FaceError.INVALID_TEMPLATE_FORMAT.getValue();
		// A buffer one byte short, a buffer with the low bit of byte 0 flipped, a three-byte file
		// and an empty template's toBuffer all fail with INVALID_TEMPLATE_FORMAT.
		assertEquals(invalid, errorCode(() -> FaceTemplate.fromBuffer(Arrays.copyOf(buffer, buffer.length - 1))));
		byte[] other = buffer.clone();
		other[0] ^= 1;
		assertEquals(invalid, errorCode(() -> FaceTemplate.fromBuffer(other)));
		Files.write(dir.resolve("bad.tpl"), new byte[] { 1, 2, 3 });
		assertEquals(invalid, errorCode(() -> FaceTemplate.fromFile(dir.resolve("bad.tpl").toString())));
		assertEquals(invalid, errorCode(() -> new FaceTemplate().toBuffer()));
		// Java serialization carries no handle: the copy's calls fail and closing it frees nothing of face's.
		FaceTemplate serialized = TestFaces.serialCopy(face);
		assertEquals(FaceError.INVALID_HANDLE.getValue(), errorCode(serialized::toBuffer));
		serialized.close();
		assertArrayEquals(buffer, face.toBuffer());
	}

	@Test
	void updateMergesTemplatesOfOneFormat() {
		FaceTemplate face = encode(200, 150, 120, 0.4), moved = encode(150, 140, 150, 0.4);
		// The merge works on a clone so that face stays as encoded for the comparisons below.
		FaceTemplate merged = face.clone();
		merged.update(moved);
		// After merging, the template scores higher against moved than face alone did, but no
		// longer scores 10000 against face.
		assertTrue(score(merged, moved) > score(face, moved));
		assertTrue(score(merged, face) < 10000);
		FaceTemplate other = encode(drawing(200, 150, 120, 0.4), FaceModel.FACE_ENCODER_9B);
		assertEquals(FaceError.INVALID_TEMPLATE_FORMAT.getValue(), errorCode(() -> merged.update(other)));
	}

	@Test
	void templateListAndDictHoldCopies() {
		// b differs from a only by eye spacing 0.55.
		FaceTemplate a = encode(200, 150, 120, 0.4), b = encode(200, 150, 120, 0.55);
		try (FaceTemplateList list = new FaceTemplateList(); FaceTemplateDict dict = new FaceTemplateDict()) {
			list.add(a);
			list.add(b);
			// The list goes from [a, b] to [b, b]. removeAt(0) leaves [b], and resize(3) pads it
			// to [b, empty, empty], whose last entry has format UNDEFINED. Index 3 is then out of
			// range.
			list.set(0, b);
			assertEquals(10000, score(list.get(0), b));
			list.removeAt(0);
			list.resize(3);
			assertEquals(3, list.getCount());
			assertEquals(10000, score(list.get(0), b));
			assertEquals(FaceTemplateFormat.UNDEFINED, list.get(2).getFormat());
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> list.get(3)));

			// Adding "a" a second time is refused with INVALID_PARAMETER, while set replaces the
			// value. Because "b" was added first, it is the first key, even though "a" sorts
			// earlier.
			dict.add("b", b);
			dict.add("a", a);
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> dict.add("a", b)));
			dict.set("a", b);
			assertEquals(10000, score(dict.get("a"), b));
			assertEquals("b", dict.getKeys().get(0));
			dict.remove("b");
			assertFalse(dict.containsKey("b"));
			// A removed key fails with OBJECT_DOES_NOT_EXIST, and the clone holds the one key that
			// is left.
			assertEquals(FaceError.OBJECT_DOES_NOT_EXIST.getValue(), errorCode(() -> dict.get("b")));
			assertEquals(1, dict.clone().getCount());
		}
	}
}
