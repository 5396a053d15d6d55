/*
 * Tests face detection and the DetectedFace and DetectedFaceList objects. Some tests use faces
 * drawn by TestFaces, with known centres and sizes; others use one face built by hand with fixed
 * bounds and landmarks. They cover box and landmark accuracy, confidence and overlap thresholds,
 * ID carry-over when tracking, model and parameter errors, byte and file round trips, rescaling,
 * rotation and translation, depth distance, and list operations. Most native objects are opened in
 * try-with-resources so they are closed when each test ends.
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DetectFacesTest {

	@BeforeAll
	static void loadModel() {
		TestFaces.load(FaceModel.FACE_DETECTOR_4B);
	}

	static void assertRect(int left, int top, int width, int height, Rectangle r) {
		assertArrayEquals(new int[] { left, top, width, height }, new int[] { r.left, r.top, r.width, r.height });
	}

	static void assertPoints(int[] expected, PointList points) {
		int[] actual = new int[2 * points.getCount()];
		for (int i = 0; i < points.getCount(); i++) {
			actual[2 * i] = points.get(i).x;
			actual[2 * i + 1] = points.get(i).y;
		}
		assertArrayEquals(expected, actual);
	}

	/** Two faces: 80 wide centred on (100, 120) and 120 wide centred on (290, 130). */
	static Image twoFaces() {
		BufferedImage image = TestFaces.canvas(400, 260);
		// Arguments are centre x, centre y, width and height: the faces span x 60 to 140 and 230
		// to 350, and the boundary at x 200 used below separates them.
		TestFaces.drawFace(image, 100, 120, 80, 106);
		TestFaces.drawFace(image, 290, 130, 120, 160);
		return TestFaces.toImage(image);
	}

	/** A face of bounds (100, 100, 80, 100): eyes 40 apart, nose and mouth below. */
	static DetectedFace knownFace() {
		// The list is closed once create has built the face from it; the points are right eye,
		// left eye, nose and mouth, with a score of 90 and an ID of 7.
		try (PointList landmarks = new PointList()) {
			landmarks.add(point(120, 130));
			landmarks.add(point(160, 130));
			landmarks.add(point(140, 160));
			landmarks.add(point(140, 180));
			return DetectedFace.create(rect(100, 100, 80, 100), 90, 7, landmarks);
		}
	}

	@Test
	void detectsTwoDrawnFacesWithLandmarksInside() {
		try (FaceDetector detector = new FaceDetector(); Image image = twoFaces()) {
			DetectedFaceList faces = detector.detectFaces(image);
			assertEquals(2, faces.getCount());
			int[][] drawn = { { 100, 120, 80, 106 }, { 290, 130, 120, 160 } };
			for (DetectedFace face : faces) {
				Rectangle b = face.getBounds();
				int[] d = b.left < 200 ? drawn[0] : drawn[1];
				// The box is the ellipse's box, within the antialiased edge.
				assertTrue(Math.abs(b.left - (d[0] - d[2] / 2)) <= 2 && Math.abs(b.width - d[2]) <= 3, "x " + b.left);
				assertTrue(Math.abs(b.top - (d[1] - d[3] / 2)) <= 2 && Math.abs(b.height - d[3]) <= 3, "y " + b.top);
				assertTrue(face.getDetectionScore() >= 50 && face.getDetectionScore() <= 100);
				PointList lm = face.getLandmarks();
				assertEquals(4, lm.getCount());
				Point right = lm.get(0), left = lm.get(1), nose = lm.get(2), mouth = lm.get(3);
				// The drawn eyes: 0.2 of the width either side of the centre, h/8 above it.
				assertTrue(Math.abs(right.x - (d[0] - d[2] / 5)) <= 1 && Math.abs(left.x - (d[0] + d[2] / 5)) <= 1);
				assertTrue(Math.abs(right.y - (d[1] - d[3] / 8)) <= 1 && Math.abs(left.y - right.y) <= 1);
				assertTrue(Math.abs(mouth.x - d[0]) <= 1 && Math.abs(mouth.y - (d[1] + d[3] / 4)) <= 1);
				assertTrue(nose.y > right.y && nose.y < mouth.y);
			}
			assertTrue(faces.get(0).getId() != faces.get(1).getId());
			// The 120-wide face is the larger one.
			assertEquals(120, faces.getLargestFace().getBounds().width, 3);
		}
	}

	@Test
	void skinRegionsThatAreNotFacesAreSkipped() {
		BufferedImage canvas = TestFaces.canvas(320, 200);
		Graphics2D g = canvas.createGraphics();
		g.setColor(TestFaces.SKIN);
		g.fillRect(10, 10, 300, 20); // too elongated
		g.fillRect(10, 60, 10, 10); // too small
		g.fillRect(100, 60, 2, 120); // too elongated
		g.dispose();
		try (FaceDetector detector = new FaceDetector(); Image image = TestFaces.toImage(canvas)) {
			assertEquals(0, detector.detectFaces(image).getCount());
			assertEquals(0, detector.detectFaces(TestFaces.face(200, 200, 100, 100, 10)).getCount());
		}
	}

	@Test
	void confidenceAndNmsThresholdsSelectFaces() {
		// An L-shaped skin region fills its box badly: a low score.
		BufferedImage canvas = TestFaces.canvas(300, 300);
		Graphics2D g = canvas.createGraphics();
		g.setColor(TestFaces.SKIN);
		g.fillRect(20, 20, 100, 20);
		g.fillRect(20, 20, 20, 100);
		// A skin ring around a skin disc: the ring's box holds the disc's box (IoU 56).
		g.fillOval(150, 150, 120, 120);
		g.setColor(TestFaces.BACKGROUND);
		g.fillOval(160, 160, 100, 100);
		g.setColor(TestFaces.SKIN);
		// The disc's 90 x 90 box (8100) lies inside the ring's 120 x 120 box (14400), giving an
		// IoU of 8100 / 14400, or about 56 percent.
		g.fillOval(165, 165, 90, 90);
		g.dispose();
		try (FaceDetector detector = new FaceDetector(); Image image = TestFaces.toImage(canvas)) {
			// With no confidence floor and overlap allowed up to 100, all three regions survive.
			// An overlap limit of 0 removes one of the nested pair, and a confidence of 60 then
			// removes the poorly filled L shape.
			detector.setConfidenceThreshold(0);
			detector.setNmsIouThreshold(100);
			assertEquals(3, detector.detectFaces(image).getCount());
			detector.setNmsIouThreshold(0);
			assertEquals(2, detector.detectFaces(image).getCount());
			detector.setConfidenceThreshold(60);
			assertEquals(1, detector.detectFaces(image).getCount());
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> detector.setConfidenceThreshold(101)));
		}
	}

	@Test
	void trackFacesKeepsTheIdsOfOverlappingFaces() {
		try (FaceDetector detector = new FaceDetector(); DetectedFaceList list = new DetectedFaceList()) {
			detector.trackFaces(TestFaces.face(400, 300, 100, 150, 80), list);
			assertEquals(1, list.getCount());
			DetectedFace face = list.get(0);
			// set writes the new ID back into the list, and the next tracking call matches against
			// that stored ID.
			face.setId(41);
			list.set(0, face);
			BufferedImage moved = TestFaces.canvas(400, 300);
			TestFaces.drawFace(moved, 110, 150, 80, 106);
			TestFaces.drawFace(moved, 300, 150, 80, 106);
			detector.trackFaces(TestFaces.toImage(moved), list);
			assertEquals(2, list.getCount());
			// The face that overlaps the earlier one keeps ID 41, and the new face is expected to
			// get 42, the next ID after it.
			assertTrue(list.findDetectedFace(41).getBounds().left < 200);
			assertEquals(42, list.findDetectedFace(42).getId());
			assertEquals(FaceError.OBJECT_DOES_NOT_EXIST.getValue(), errorCode(() -> list.findDetectedFace(5)));
		}
	}

	@Test
	void detectorErrors() {
		try (FaceDetector detector = new FaceDetector(); Image image = TestFaces.face(100, 100, 50, 50, 40);
				Image empty = new Image()) {
			// Once 3A is unloaded, switching the detector to it makes both detection and warm-up
			// fail with UNLOADED_MODEL.
			FaceLibrary.unloadModel(FaceModel.FACE_DETECTOR_3A, ProcessingUnit.CPU);
			assertEquals(FaceError.INVALID_IMAGE_SIZE.getValue(), errorCode(() -> detector.detectFaces(empty)));
			assertEquals(FaceError.INVALID_IMAGE_SIZE.getValue(), errorCode(() -> detector.warmUp(0, 480)));
			detector.warmUp(640, 480);
			detector.setModel(FaceModel.FACE_DETECTOR_3A);
			assertEquals(FaceError.UNLOADED_MODEL.getValue(), errorCode(() -> detector.detectFaces(image)));
			assertEquals(FaceError.UNLOADED_MODEL.getValue(), errorCode(() -> detector.warmUp(640, 480)));
			// The detector rejects an encoder model and the GPU processing unit, each with its own
			// error code.
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> detector.setModel(FaceModel.FACE_ENCODER_9A)));
			assertEquals(FaceError.PROCESSING_UNIT_UNAVAILABLE.getValue(), errorCode(() -> detector.setProcessingUnit(ProcessingUnit.GPU)));
		}
	}

	@Test
	void faceSurvivesBufferAndFile(@TempDir Path dir) throws Exception {
		try (DetectedFace face = knownFace()) {
			String file = dir.resolve("face.bin").toString();
			face.toFile(file);
			// Both the byte-buffer copy and the file copy must restore the bounds, score, ID and
			// landmarks.
			for (DetectedFace copy : new DetectedFace[] { DetectedFace.fromBuffer(face.toBuffer()), DetectedFace.fromFile(file) }) {
				assertRect(100, 100, 80, 100, copy.getBounds());
				assertEquals(90, copy.getDetectionScore());
				assertEquals(7, copy.getId());
				assertPoints(new int[] { 120, 130, 160, 130, 140, 160, 140, 180 }, copy.getLandmarks());
			}
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> DetectedFace.fromBuffer(new byte[] { 1, 2, 3 })));
			byte[] cut = face.toBuffer();
			// A buffer one byte short, random bytes and a missing file are each expected to give
			// INVALID_PARAMETER.
			assertEquals(FaceError.INVALID_PARAMETER.getValue(),
					errorCode(() -> DetectedFace.fromBuffer(java.util.Arrays.copyOf(cut, cut.length - 1))));
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> DetectedFace.fromFile(dir.resolve("none").toString())));
			// Java serialization carries no handle: the copy's calls fail and closing it frees nothing of face's.
			DetectedFace serialized = TestFaces.serialCopy(face);
			assertEquals(FaceError.INVALID_HANDLE.getValue(), errorCode(serialized::getBounds));
			serialized.close();
			assertEquals(7, face.getId());
		}
	}

	@Test
	void geometryFromKnownBounds() {
		try (DetectedFace face = knownFace()) {
			// The eyes are at x 120 and 160, 40 apart.
			assertEquals(40, face.getInterocularDistance());
			// 120 x 150 with a quarter margin each side, widened to square, about the centre (140, 150).
			assertRect(65, 75, 150, 150, face.getExpandedBounds(1f, 0.25f));
			// 160 x 200 from the eye ratios, heightened to 3:4.
			assertRect(60, 43, 160, 213, face.getPortraitBounds(0.25f, 0.2f, 0.75f));
			// Scaling about the box centre (140, 150): 80 x 100 becomes 160 x 200 at (60, 50), and
			// each landmark's offset doubles, e.g. (120, 130) to (100, 110).
			face.rescale(2f);
			assertRect(60, 50, 160, 200, face.getBounds());
			assertPoints(new int[] { 100, 110, 180, 110, 140, 170, 140, 210 }, face.getLandmarks());
			face.rescale(0.5f);
			// The quarter turn keeps the centre at (140, 150): the box becomes 100 x 80 at (90,
			// 110), and each landmark offset (dx, dy) becomes (dy, -dx), e.g. (120, 130) to (120,
			// 170).
			face.rotate(90, point(0, 0));
			assertRect(90, 110, 100, 80, face.getBounds());
			assertPoints(new int[] { 120, 170, 120, 130, 150, 150, 170, 150 }, face.getLandmarks());
			// The half turn about (10, 20) takes the centre (140, 150) to (-120, -110), so the 100
			// x 80 box starts at (-170, -150).
			face.rotate(180, point(10, 20));
			assertRect(-170, -150, 100, 80, face.getBounds());
			face.translate(200, 150);
			// Adding (200, 150) moves the box to (30, 0).
			assertRect(30, 0, 100, 80, face.getBounds());
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> face.rescale(0f)));
		}
		try (DetectedFace bare = new DetectedFace()) {
			// A face with no landmarks has no eye distance and is expected to give
			// INVALID_LANDMARKS.
			assertEquals(FaceError.INVALID_LANDMARKS.getValue(), errorCode(bare::getInterocularDistance));
		}
	}

	@Test
	void distanceToCameraIsTheMedianDepthInsideTheBounds() {
		int w = 200, h = 200;
		// Two bytes per depth pixel, with the low byte stored first.
		byte[] depth = new byte[2 * w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// 1200 mm inside the face's bounds, 3000 mm around it, unknown (0) on one row.
				int v = y == 150 ? 0 : x >= 100 && x < 180 && y >= 100 && y < 200 ? 1200 + (x & 1) : 3000;
				depth[2 * (y * w + x)] = (byte) v;
				depth[2 * (y * w + x) + 1] = (byte) (v >> 8);
			}
		try (DetectedFace face = knownFace();
				Image image = Image.fromRawBuffer(depth, w, h, 2 * w, PixelFormat.GRAYSCALE_16_BITS, PixelFormat.GRAYSCALE_16_BITS);
				Image colour = TestFaces.face(200, 200, 100, 100, 60)) {
			// Inside the bounds there are 99 known rows of 80 pixels, half at 1200 and half at
			// 1201, and the expected result is 1201. A colour image is rejected with
			// INVALID_PIXEL_FORMAT.
			assertEquals(1201, face.getDistanceToCamera(image));
			assertEquals(FaceError.INVALID_PIXEL_FORMAT.getValue(), errorCode(() -> face.getDistanceToCamera(colour)));
		}
	}

	@Test
	void listOperations() {
		try (DetectedFaceList list = new DetectedFaceList(); DetectedFace face = knownFace()) {
			assertEquals(FaceError.OBJECT_DOES_NOT_EXIST.getValue(), errorCode(list::getLargestFace));
			list.add(face);
			face.setId(3);
			face.setBounds(rect(0, 0, 90, 100));
			// Changing the ID and bounds after the first add yields a second, different entry, so
			// the list's IDs read 7 and then 3.
			list.add(face);
			assertArrayEquals(new int[] { 7, 3 }, list.getIdList());
			// The 90 x 100 face outranks the 80 x 100 one.
			assertEquals(3, list.getLargestFace().getId());
			list.rescaleAll(0.5f);
			// Halving the box about its centre (140, 150) gives 40 x 50 at (120, 125).
			assertRect(120, 125, 40, 50, list.get(0).getBounds());
			DetectedFaceList copy = list.clone();
			list.removeAt(0);
			assertArrayEquals(new int[] { 3 }, list.getIdList());
			assertEquals(2, copy.getCount());
			// After the removal only index 0 exists, and reading index 1 is expected to give
			// INVALID_PARAMETER.
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> list.get(1)));
			list.resize(3);
			// Growing the list pads it with faces of zero width.
			assertEquals(0, list.get(2).getBounds().width);
		}
	}
}
