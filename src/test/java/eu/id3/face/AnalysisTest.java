/*
 * Runs the FaceAnalyser on a synthetic face drawn with Java2D: a skin ellipse with two dark eye
 * discs and a mouth oval on a 400 x 400 canvas, turned into a library Image by TestFaces.toImage
 * and located by a FaceDetector. Each test redraws or paints over one feature, such as an eye
 * shift, the mouth size, colours, overlays or noise, and checks that the matching analyser result
 * moves the expected way. Most tests detect the face once on the plain drawing and reuse that face
 * and its landmarks on the changed images, so only pixels differ between calls. The single static
 * analyser keeps its settings between tests, so a test that changes a sensibility sets it back to
 * 50 before it ends.
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnalysisTest {

	/**
	 * Shared by every test; setter calls here outlive the test that makes them, which is why
	 * sensibilities are restored to 50 after use.
	 */
	static final FaceAnalyser analyser = new FaceAnalyser();

	@BeforeAll
	static void loadModels() {
		// Loads every model once for the class, because the analyser calls need the age, pose,
		// segmenter and other models; errorCodes unloads three of them and reloads them in its
		// finally block.
		TestFaces.load(FaceModel.values());
	}

	/** A 160 x 213 face at (200, 200) of a 400 x 400 canvas: eyes at (168, 174) and (232, 174),
	 * mouth at (200, 253); eyes and mouth moved by shift, the mouth w x h. */
	static BufferedImage drawn(int shift, int mouthW, int mouthH) {
		BufferedImage b = TestFaces.canvas(400, 400);
		paint(b, g -> {
			g.setColor(TestFaces.SKIN);
			// The ellipse box spans x 120 to 280 and y 94 to 307, centring the head on (200, 200)
			// in the canvas.
			g.fillOval(120, 94, 160, 213);
			g.setColor(TestFaces.DARK);
			// Eyes are 22-pixel discs; with shift 0 this one spans x 157 to 179, so its centre is
			// (168, 174), and the next is centred on (232, 174).
			g.fillOval(157 + shift, 163, 22, 22);
			g.fillOval(221 + shift, 163, 22, 22);
			// Centres the mouth on (200 + shift, 253): for the base 48 x 15 mouth the oval starts
			// at (176, 246), the same oval the red-lips test repaints.
			g.fillOval(200 + shift - mouthW / 2, 253 - mouthH / 2, mouthW, mouthH);
		});
		return b;
	}

	/**
	 * Gives a fresh canvas on each call, so tests can paint over it without changing what later
	 * calls return.
	 */
	static BufferedImage base() {
		return drawn(0, 48, 15);
	}

	/**
	 * Disposes the graphics context after the callback and returns the same image, so it can be
	 * passed straight to toImage.
	 */
	static BufferedImage paint(BufferedImage b, Consumer<Graphics2D> drawing) {
		Graphics2D g = b.createGraphics();
		drawing.accept(g);
		g.dispose();
		return b;
	}

	static DetectedFace detect(Image image) {
		// Takes the first detected face from a new detector; the images passed here hold exactly
		// one drawn face.
		return new FaceDetector().detectFaces(image).get(0);
	}

	/**
	 * Pairs consecutive values into points, e.g. points(168, 174, 232, 174) gives (168, 174) and
	 * (232, 174); an odd count reads past the array and throws ArrayIndexOutOfBoundsException.
	 */
	static PointList points(int... xy) {
		PointList list = new PointList();
		for (int i = 0; i < xy.length; i += 2) {
			Point p = new Point();
			p.x = xy[i];
			p.y = xy[i + 1];
			list.add(p);
		}
		return list;
	}

	@Test
	void drawnFaceGivesNeutralResultsAndExactGeometry() {
		analyser.setExpressionSensibility(40);
		analyser.setThreadCount(2);
		// Reads the settings back: the two exposure sensibilities are expected at 50, as no test
		// has changed them yet.
		assertArrayEquals(new int[] { 40, 50, 50, 2 }, new int[] { analyser.getExpressionSensibility(),
				analyser.getOverExposureSensibility(), analyser.getUnderExposureSensibility(), analyser.getThreadCount() });
		// Restores the shared analyser's expression sensibility before the calls that depend on
		// it.
		analyser.setExpressionSensibility(50);
		Image image = TestFaces.toImage(base());
		DetectedFace face = detect(image);
		// The detector's four landmarks, in order right eye, left eye, nose and mouth, feed the
		// eye and geometry calls below.
		PointList lm = face.getLandmarks();

		assertEquals(FaceExpression.NEUTRALITY, analyser.computeExpression(image, face));
		FaceAttributes a = analyser.computeAttributes(image, face);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, new int[] { a.glasses, a.hat, a.makeUp, a.male });
		assertTrue(a.smile < 50 && a.mouthOpen < 50);
		int[] open = analyser.computeEyeOpenness(image, face, lm);
		assertTrue(open.length == 2 && open[0] > 80 && open[1] > 80);
		assertArrayEquals(new int[] { 0, 0 }, analyser.computeEyeRedness(image, face, lm));
		EyeGaze gaze = analyser.computeEyeGaze(image, face, lm);
		assertEquals(50, gaze.leftEyeXGaze, 5);
		assertEquals(50, gaze.rightEyeYGaze, 5);
		FaceOcclusionScores o = analyser.detectOcclusions(image, face);
		assertEquals(0, o.leftEyeOcclusionScore + o.rightEyeOcclusionScore + o.noseOcclusionScore + o.mouthOcclusionScore);
		assertTrue(analyser.detectFaceMask(image, face) < 10);
		assertTrue(analyser.computeAge(image, face) >= 20);
		assertTrue(analyser.checkColorizedImage(image));
		assertEquals(0, analyser.computeNoise(image));
		FacePose pose = analyser.computePose(face);
		assertEquals(0, pose.yaw, 3);
		assertEquals(0, pose.roll, 0.01);

		// Geometry: the box against the 400 x 400 image, the eyes' midpoint, the IOD.
		Rectangle r = face.getBounds();
		Point e0 = lm.get(0), e1 = lm.get(1);
		GeometricAttributes g = analyser.computeGeometricAttributes(image, face, lm);
		// Expected values are percentages of the 400 x 400 image: height * 100 / 400 is height /
		// 4, and the eyes' midpoint (e0.x + e1.x) / 2 * 100 / 400 is the sum / 8. With eyes at x
		// 168 and 232, that gives 50, and the resolution is the eye distance, 64.
		assertArrayEquals(new int[] { Math.round(r.height / 4f), Math.round(r.width / 4f), Math.round((e0.x + e1.x) / 8f),
				Math.round((e0.y + e1.y) / 8f), (int) Math.round(Math.hypot(e1.x - e0.x, e1.y - e0.y)) },
				new int[] { g.headImageHeightRatio, g.headImageWidthRatio, g.horizontalPosition, g.verticalPosition, g.resolution });

		// The fuller landmarks begin with the face's own four and stay in its box.
		PointList full = analyser.computeLandmarks(image, face);
		// Sixteen points are expected; index 3 is the mouth, and indexes 8 and 9 are checked as
		// the mouth corners on either side of it.
		assertEquals(16, full.getCount());
		for (int i = 0; i < full.getCount(); i++) {
			Point p = full.get(i);
			if (i < 4)
				assertArrayEquals(new int[] { lm.get(i).x, lm.get(i).y }, new int[] { p.x, p.y });
			assertTrue(p.x >= r.left && p.x < r.left + r.width && p.y >= r.top && p.y < r.top + r.height);
		}
		assertTrue(full.get(8).x < full.get(3).x && full.get(9).x > full.get(3).x, "mouth corners");
		FacePose fullPose = analyser.computePoseWithLandmarks(face, full);
		// Yaw from the sixteen points must agree with the four-point yaw to within 0.01.
		assertEquals(pose.yaw, fullPose.yaw, 0.01);
	}

	/** Equal results hash alike, so a set holds them once; null and other types are unequal. */
	@Test
	void attributeResultsCompareByValue() {
		Image image = TestFaces.toImage(base());
		DetectedFace face = detect(image);
		PointList lm = face.getLandmarks();
		// Each pair comes from two separate calls on the same input, so they are distinct objects
		// that should be equal by value.
		Object[][] pairs = {
				{ analyser.computeGeometricAttributes(image, face, lm), analyser.computeGeometricAttributes(image, face, lm) },
				{ analyser.computePhotographicAttributes(image, face, lm), analyser.computePhotographicAttributes(image, face, lm) },
				{ analyser.computeGlassesAttributes(image, face, lm), analyser.computeGlassesAttributes(image, face, lm) } };
		for (Object[] pair : pairs) {
			// A set size of 1 holds only if equals and hashCode agree for the two results.
			assertEquals(1, new HashSet<>(Arrays.asList(pair)).size());
			assertFalse(pair[0].equals(null) || pair[0].equals(image));
		}
	}

	@Test
	void poseFollowsTheFeatures() {
		// Shifting eyes and mouth 30 pixels right within the fixed head outline is expected to
		// read as a yaw above 15 degrees.
		Image image = TestFaces.toImage(drawn(30, 48, 15));
		DetectedFace turned = detect(image);
		assertTrue(analyser.computePose(turned).yaw > 15);
		DetectedFace face = detect(TestFaces.toImage(base()));
		assertTrue(analyser.computePose(face).yaw < 3);
		// Eyes at another height: roll; eyes nearer the mouth: pitch.
		assertEquals(45, analyser.computePoseWithLandmarks(face, points(170, 170, 230, 230, 200, 220, 200, 253)).roll, 0.01);
		// The call just above puts the eyes at (170, 170) and (230, 230), 60 apart in both x and
		// y, so the roll is atan(60 / 60), which is 45 degrees. Here the eyes are level at y 210,
		// giving a roll of 0, and the eye-to-mouth gap shrinks from 79 to 43 pixels, which is
		// expected to read as a downward pitch.
		FacePose down = analyser.computePoseWithLandmarks(face, points(168, 210, 232, 210, 200, 230, 200, 253));
		assertTrue(down.pitch > 20 && Math.abs(down.roll) < 0.01);
	}

	@Test
	void mouthShapeDrivesSmileOpeningAndExpression() {
		// Detected on the base drawing and reused on the changed mouths, so the same box and
		// landmarks are read against new pixels.
		DetectedFace face = detect(TestFaces.toImage(base()));
		FaceAttributes neutral = analyser.computeAttributes(TestFaces.toImage(base()), face);
		// Widens the mouth from 48 to 70 pixels at the same height; the smile score is expected to
		// rise by more than 20.
		Image wide = TestFaces.toImage(drawn(0, 70, 15));
		FaceAttributes smiling = analyser.computeAttributes(wide, face);
		assertTrue(smiling.smile > neutral.smile + 20);
		assertEquals(FaceExpression.HAPPINESS, analyser.computeExpression(wide, face));
		// At sensibility 10 the same wide mouth no longer counts as happiness, so the setting is
		// restored to 50 right after.
		analyser.setExpressionSensibility(10);
		assertEquals(FaceExpression.NEUTRALITY, analyser.computeExpression(wide, face));
		analyser.setExpressionSensibility(50);
		// A 40 x 40 mouth is expected to raise mouthOpen by more than 40 and read as surprise.
		Image open = TestFaces.toImage(drawn(0, 40, 40));
		assertTrue(analyser.computeAttributes(open, face).mouthOpen > neutral.mouthOpen + 40);
		assertEquals(FaceExpression.SURPRISE, analyser.computeExpression(open, face));
		// Red lips: make-up.
		Image red = TestFaces.toImage(paint(base(), g -> {
			// Repaints exactly the base mouth oval (176, 246, 48, 15) in red.
			g.setColor(new Color(200, 30, 50));
			g.fillOval(176, 246, 48, 15);
		}));
		assertTrue(analyser.computeAttributes(red, face).makeUp > 50);
	}

	@Test
	void eyeRegionsDriveOpennessRednessGazeAndGlasses() {
		Image plain = TestFaces.toImage(base());
		DetectedFace face = detect(plain);
		PointList lm = face.getLandmarks();
		// Covers the eye centred on (232, 174) with skin and draws a 3-pixel dark line through y
		// 173 to 175, leaving a closed eye. A red 12-pixel disc centred on (168, 174) sits inside
		// the other eye.
		Image changed = TestFaces.toImage(paint(base(), g -> {
			g.setColor(TestFaces.SKIN); // left eye (image right) closed: a thin line
			g.fillOval(221, 163, 22, 22);
			g.setColor(TestFaces.DARK);
			g.fillRect(221, 173, 22, 3);
			g.setColor(new Color(210, 30, 30)); // right eye red
			g.fillOval(162, 168, 12, 12);
		}));
		int[] open = analyser.computeEyeOpenness(changed, face, lm);
		// Index 0 is the eye at x 168, which stays open; index 1 is the closed one.
		assertTrue(open[0] > 80 && open[1] < 30);
		int[] red = analyser.computeEyeRedness(changed, face, lm);
		assertTrue(red[0] > 20 && red[1] == 0);

		Image looking = TestFaces.toImage(paint(base(), g -> {
			g.setColor(Color.WHITE); // left eye: white, pupil to the right
			g.fillOval(221, 163, 22, 22);
			g.setColor(TestFaces.DARK);
			// The 10-pixel pupil is centred on (238, 174), 6 pixels right of the eye centre, so
			// the x gaze is expected to rise from about 50 to above 65.
			g.fillOval(233, 169, 10, 10);
		}));
		assertTrue(analyser.computeEyeGaze(looking, face, lm).leftEyeXGaze > 65);

		Image glasses = TestFaces.toImage(paint(base(), g -> {
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(3));
			// The two 36-pixel rings are centred on the eye centres (168, 174) and (232, 174),
			// like glasses frames.
			g.drawOval(150, 156, 36, 36);
			g.drawOval(214, 156, 36, 36);
		}));
		GlassesAttributes none = analyser.computeGlassesAttributes(plain, face, lm);
		GlassesAttributes worn = analyser.computeGlassesAttributes(glasses, face, lm);
		assertTrue(worn.frameOnEye > none.frameOnEye + 30 && worn.heavyFrame > none.heavyFrame);
		assertTrue(analyser.computeAttributes(glasses, face).glasses > 30);
	}

	@Test
	void backgroundColourAndPhotographicAttributes() {
		Image plain = TestFaces.toImage(base());
		DetectedFace face = detect(plain);
		BufferedImage busy = TestFaces.canvas(400, 400);
		paint(busy, g -> {
			// Draws 10-pixel stripes every 20 pixels, with red rising and green falling across x,
			// giving a background uneven in both colour and structure.
			for (int x = 0; x < 400; x += 20) {
				g.setColor(new Color(x / 2, 255 - x / 2, 90));
				g.fillRect(x, 0, 10, 400);
			}
			// Copies the base head region from x 110 to 290 and y 84 to 317 back over the stripes,
			// so the face drawn earlier and its detection still apply.
			g.drawImage(base().getSubimage(110, 84, 180, 233), 110, 84, null);
		});
		BackgroundUniformity u = analyser.computeBackgroundUniformity(TestFaces.toImage(busy), face);
		assertTrue(u.colorUniformity < 80 && u.structureUniformity < 80);

		BufferedImage grey = base();
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++) {
				Color c = new Color(grey.getRGB(x, y));
				// Luma with BT.601 weights in integer thousandths: the skin (224, 172, 138) gives
				// 183672 / 1000 = 183.
				int l = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
				grey.setRGB(x, y, new Color(l, l, l).getRGB());
			}
		Image greyImage = TestFaces.toImage(grey);
		assertFalse(analyser.checkColorizedImage(greyImage));
		PhotographicAttributes p = analyser.computePhotographicAttributes(plain, face, face.getLandmarks());
		PhotographicAttributes pg = analyser.computePhotographicAttributes(greyImage, face, face.getLandmarks());
		assertTrue(p.naturalSkinColor > 90 && pg.naturalSkinColor == 0);
		assertTrue(p.equalBrightness > 95 && p.flashReflection == 0 && p.pixelation < 10);
		// A brighter right half: unequal brightness, over-exposure by the sensibility.
		Image bright = TestFaces.toImage(paint(base(), g -> {
			g.setColor(Color.WHITE);
			// Whitens the head from its centre line to its right edge over its full height, from y
			// 94 to 307.
			g.fillRect(200, 94, 80, 213);
		}));
		PhotographicAttributes pb = analyser.computePhotographicAttributes(bright, face, face.getLandmarks());
		assertTrue(pb.equalBrightness < 80 && pb.overExposure > 40 && pb.flashReflection == 100);
		// The same plain image gives an overExposure of 0 at sensibility 0 and above 50 at
		// sensibility 80, so the score scales with the setting; 50 is restored afterwards.
		analyser.setOverExposureSensibility(0);
		assertTrue(analyser.computePhotographicAttributes(plain, face, face.getLandmarks()).overExposure == 0);
		analyser.setOverExposureSensibility(80);
		assertTrue(analyser.computePhotographicAttributes(plain, face, face.getLandmarks()).overExposure > 50);
		analyser.setOverExposureSensibility(50);
	}

	@Test
	void coveredFaceGivesMaskAndOcclusions() {
		DetectedFace face = detect(TestFaces.toImage(base()));
		Image masked = TestFaces.toImage(paint(base(), g -> {
			g.setColor(new Color(150, 200, 230));
			// The rectangle covers x 150 to 250 and y 215 to 295, over the mouth at y 253 and the
			// lower nose. The 32-pixel disc is centred on (232, 174), over the second eye, while
			// the eye at x 168 stays clear and is expected to score 0.
			g.fillRect(150, 215, 100, 80);
			g.fillOval(216, 158, 32, 32);
		}));
		assertTrue(analyser.detectFaceMask(masked, face) > 80);
		FaceOcclusionScores o = analyser.detectOcclusions(masked, face);
		assertTrue(o.mouthOcclusionScore > 80 && o.noseOcclusionScore > 50 && o.leftEyeOcclusionScore > 50);
		assertEquals(0, o.rightEyeOcclusionScore);
	}

	@Test
	void filtersAndSegmentation() {
		BufferedImage noisy = base();
		// The fixed seed makes the noise the same on every run; each pixel gets one offset from
		// -15 to 15 added to all three channels.
		Random random = new Random(7);
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++) {
				Color c = new Color(noisy.getRGB(x, y));
				int n = random.nextInt(31) - 15;
				noisy.setRGB(x, y, new Color(clamp(c.getRed() + n), clamp(c.getGreen() + n), clamp(c.getBlue() + n)).getRGB());
			}
		Image noisyImage = TestFaces.toImage(noisy);
		int noise = analyser.computeNoise(noisyImage);
		// Expected to return a BGR image whose measured noise is less than half the input's.
		Image cleaned = analyser.removeCompressionArtifacts(noisyImage);
		assertEquals(PixelFormat.BGR_24_BITS, cleaned.getPixelFormat());
		assertTrue(noise > 20 && analyser.computeNoise(cleaned) < noise / 2);

		Image image = TestFaces.toImage(base());
		Image mask = analyser.segmentBackground(image);
		byte[] m = mask.getData();
		// The mask holds one byte per pixel in rows of 400, so index 200 * 400 + 200 is the head
		// centre (255) and index 0 is the corner (0). Bytes are signed in Java, hence the masking
		// with 255.
		assertArrayEquals(new int[] { 0, 255 }, new int[] { m[0] & 255, m[200 * 400 + 200] & 255 });
		byte[] labels = analyser.segmentFace(image).getData();
		// Face labels sampled at the corner, the head centre, the eye centre (168, 174) and the
		// mouth centre (200, 253).
		assertArrayEquals(new int[] { 0, 3, 13, 4 }, new int[] { labels[0], labels[200 * 400 + 200], labels[174 * 400 + 168], labels[253 * 400 + 200] });

		byte[] masked = analyser.applyMask(image, mask, 255, 0, 0).getData();
		// The corner is outside the mask and is filled with the colour passed as 255, 0, 0, which
		// appears as bytes 0, 0, 255 in BGR order.
		assertArrayEquals(new byte[] { 0, 0, (byte) 255 }, new byte[] { masked[0], masked[1], masked[2] });
		int centre = 3 * (200 * 400 + 200); // skin, kept (B, G, R)
		assertArrayEquals(new int[] { 138, 172, 224 }, new int[] { masked[centre] & 255, masked[centre + 1] & 255, masked[centre + 2] & 255 });
		Image alpha = analyser.applyAlphaMask(image, mask);
		assertEquals(PixelFormat.RGBA, alpha.getPixelFormat());
		byte[] a = alpha.getData();
		// RGBA uses four bytes per pixel, so alpha sits at offset 3: 0 at the corner and 255 at
		// the head centre.
		assertArrayEquals(new int[] { 0, 255 }, new int[] { a[3] & 255, a[4 * (200 * 400 + 200) + 3] & 255 });
	}

	static int clamp(int v) {
		// Keeps noisy channels within 0 to 255, since the Color constructor throws
		// IllegalArgumentException outside that range.
		return Math.max(0, Math.min(255, v));
	}

	@Test
	void errorCodes() {
		Image image = TestFaces.toImage(base());
		DetectedFace face = detect(image);
		int unloaded = FaceError.UNLOADED_MODEL.getValue(), invalid = FaceError.INVALID_LANDMARKS.getValue();
		// Unloading these three models makes the calls below fail with UNLOADED_MODEL; the finally
		// block reloads them even when an assertion fails, because later tests share the same
		// models.
		FaceLibrary.unloadModel(FaceModel.FACE_AGE_ESTIMATOR_1A, ProcessingUnit.CPU);
		FaceLibrary.unloadModel(FaceModel.FACE_POSE_ESTIMATOR_1A, ProcessingUnit.CPU);
		FaceLibrary.unloadModel(FaceModel.FACE_SEGMENTER_2A, ProcessingUnit.CPU);
		try {
			assertEquals(unloaded, errorCode(() -> analyser.computeAge(image, face)));
			assertEquals(unloaded, errorCode(() -> analyser.computePose(face)));
			assertEquals(unloaded, errorCode(() -> analyser.segmentFace(image)));
		} finally {
			TestFaces.load(FaceModel.FACE_AGE_ESTIMATOR_1A, FaceModel.FACE_POSE_ESTIMATOR_1A, FaceModel.FACE_SEGMENTER_2A);
		}
		// Two points are too few for eye gaze, a mouth at y 450 lies outside the 400-pixel image,
		// and two eyes on the same point leave no eye distance; each is expected to give
		// INVALID_LANDMARKS.
		assertEquals(invalid, errorCode(() -> analyser.computeEyeGaze(image, face, points(168, 174, 232, 174))));
		assertEquals(invalid, errorCode(() -> analyser.computeEyeOpenness(image, face, points(168, 174, 232, 174, 200, 220, 200, 450))));
		assertEquals(invalid, errorCode(() -> analyser.computePoseWithLandmarks(face, points(200, 174, 200, 174, 200, 220, 200, 253))));
		Image small = TestFaces.toImage(TestFaces.canvas(40, 40));
		// A 40 x 40 mask against the 400 x 400 image is expected to give INVALID_IMAGE_SIZE.
		assertEquals(FaceError.INVALID_IMAGE_SIZE.getValue(), errorCode(() -> analyser.applyAlphaMask(image, small)));
	}
}
