/*
 * Checks FacePad's presentation-attack checks on a synthetic face. A blurred or greyed copy must
 * score higher on the blurriness and colour checks. A depth map whose face region is no nearer
 * than its surroundings reads as an attack. A white frame drawn around the face makes
 * attack-support detection report a print, screen or ID card. Each test detects the face on the
 * unaltered image and passes that same DetectedFace with the altered copies, so only the pixels
 * change.
 */
package eu.id3.face;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PadTest {

	/**
	 * One FacePad is shared by all tests, so a threshold one test changes must be restored for the
	 * others.
	 */
	static final FacePad pad = new FacePad();

	@BeforeAll
	static void loadModels() {
		// All models are loaded once; eachCheckNeedsItsModel unloads some and reloads them.
		TestFaces.load(FaceModel.values());
	}

	@Test
	void blurAndGreyRaiseTheirScores() {
		BufferedImage sharp = AnalysisTest.base();
		Image image = TestFaces.toImage(sharp);
		DetectedFace face = AnalysisTest.detect(image);
		// 49 weights of 1/49 add up to 1, so the 7 x 7 box blur keeps brightness and only smears
		// edges.
		float[] box = new float[49];
		Arrays.fill(box, 1 / 49f);
		BufferedImage blurred = new BufferedImage(400, 400, BufferedImage.TYPE_3BYTE_BGR);
		// EDGE_NO_OP leaves the 3-pixel border, which the kernel can't cover, unfiltered.
		new ConvolveOp(new Kernel(7, 7, box), ConvolveOp.EDGE_NO_OP, null).filter(sharp, blurred);
		// The blurred copy must score more than 20 above the sharp one.
		assertTrue(pad.computeBlurrinessScore(TestFaces.toImage(blurred), face) > pad.computeBlurrinessScore(image, face) + 20);

		ColorBasedPadResult colour = pad.computeColorBasedScore(image, face);
		BufferedImage grey = new BufferedImage(400, 400, BufferedImage.TYPE_BYTE_GRAY);
		// Drawing into a grey image keeps luminance only; copying that back into 3-byte BGR gives
		// the same layout as the colour image, with three equal channels.
		grey.createGraphics().drawImage(sharp, 0, 0, null);
		BufferedImage greyBgr = new BufferedImage(400, 400, BufferedImage.TYPE_3BYTE_BGR);
		greyBgr.createGraphics().drawImage(grey, 0, 0, null);
		ColorBasedPadResult print = pad.computeColorBasedScore(TestFaces.toImage(greyBgr), face);
		// The colour image scores under 30 and its grey copy over 90, both at confidence 100.
		assertTrue(colour.score < 30 && print.score > 90);
		assertTrue(colour.confidence == 100 && print.confidence == 100);
	}

	/** A 400 x 400 depth map (millimetres) of 800, the face's middle third at middle. */
	static Image depth(DetectedFace face, int middle) {
		Rectangle r = face.getBounds();
		byte[] bytes = new byte[400 * 400 * 2];
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++) {
				// 3 * (x - left) / width is 1 exactly in the middle third: for width 120, x - left
				// from 40 to 79 gives 1 and 80 gives 2.
				boolean inside = 3 * (x - r.left) / r.width == 1 && 3 * (y - r.top) / r.height == 1 && x >= r.left && y >= r.top;
				// Each sample is 16 bits, low byte first: 800 = 0x0320 is stored as 0x20, then
				// 0x03. A row of 400 samples takes 800 bytes, which is the stride below.
				int d = inside ? middle : 800, i = 2 * (y * 400 + x);
				bytes[i] = (byte) d;
				bytes[i + 1] = (byte) (d >> 8);
			}
		return Image.fromRawBuffer(bytes, 400, 400, 800, PixelFormat.GRAYSCALE_16_BITS, PixelFormat.GRAYSCALE_16_BITS);
	}

	@Test
	void flatDepthIsAnAttack() {
		DetectedFace face = AnalysisTest.detect(TestFaces.toImage(AnalysisTest.base()));
		// A flat map scores 100; a middle 40 mm nearer than its 800 mm surroundings scores 0, and
		// one 16 mm nearer scores 50.
		assertEquals(100, pad.computeDepthBasedScore(depth(face, 800), face));
		assertEquals(0, pad.computeDepthBasedScore(depth(face, 760), face));
		assertEquals(50, pad.computeDepthBasedScore(depth(face, 784), face));
	}

	/** The face framed by a 4-pixel white rectangle; the frame's inside filled first when fill is set. */
	static Image framed(int left, int top, int width, int height, Color fill) {
		// The face region of the base image, 160 x 213 at (120, 94), is copied onto a blank
		// canvas, so only the face and the frame are drawn.
		BufferedImage b = TestFaces.canvas(400, 400);
		AnalysisTest.paint(b, g -> {
			if (fill != null) {
				g.setColor(fill);
				g.fillRect(left, top, width, height);
			}
			// The face is copied after the fill, so it stays on top of the filled area.
			g.drawImage(AnalysisTest.base().getSubimage(120, 94, 160, 213), 120, 94, null);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(4));
			// The 4-pixel white frame is drawn last, over both the fill and the face.
			g.drawRect(left, top, width, height);
		});
		return TestFaces.toImage(b);
	}

	@Test
	void framingEdgesRevealTheSupport() {
		Image plain = TestFaces.toImage(AnalysisTest.base());
		DetectedFace face = AnalysisTest.detect(plain);
		DetectedFaceAttackSupport none = pad.detectAttackSupport(plain, face);
		assertEquals(FaceAttackSupport.NONE, none.attackSupport);
		// The unframed image has no support and scores under 10.
		assertTrue(none.score < 10);

		DetectedFaceAttackSupport print = pad.detectAttackSupport(framed(60, 40, 280, 320, null), face);
		assertEquals(FaceAttackSupport.PRINT, print.attackSupport);
		assertTrue(print.score > 90);
		// The same frame filled with light blue reads as a screen; a wider 350 x 250 frame reads
		// as an ID card.
		assertEquals(FaceAttackSupport.SCREEN, pad.detectAttackSupport(framed(60, 40, 280, 320, new Color(150, 170, 220)), face).attackSupport);
		assertEquals(FaceAttackSupport.ID_CARD, pad.detectAttackSupport(framed(25, 75, 350, 250, null), face).attackSupport);

		// Scores go no higher than 100 in these checks, so a threshold of 101 turns the result
		// into NONE while the score stays that of the print.
		pad.setAttackSupportDetectorConfidenceThreshold(101);
		try {
			assertEquals(101, pad.getAttackSupportDetectorConfidenceThreshold());
			DetectedFaceAttackSupport below = pad.detectAttackSupport(framed(60, 40, 280, 320, null), face);
			assertEquals(FaceAttackSupport.NONE, below.attackSupport);
			assertEquals(print.score, below.score);
		} finally {
			// Restoring 50 in finally keeps the shared FacePad's threshold for other tests even if
			// an assertion fails.
			pad.setAttackSupportDetectorConfidenceThreshold(50);
		}
	}

	@Test
	void eachCheckNeedsItsModel() {
		Image image = TestFaces.toImage(AnalysisTest.base());
		DetectedFace face = AnalysisTest.detect(image);
		FaceModel[] models = { FaceModel.FACE_BLURRINESS_DETECTOR_1A, FaceModel.FACE_COLOR_BASED_PAD_2A, FaceModel.FACE_COLOR_BASED_PAD_3A,
				FaceModel.FACE_DEPTH_BASED_PAD_2A, FaceModel.FACE_ATTACK_SUPPORT_DETECTOR_2A, FaceModel.FACE_ATTACK_SUPPORT_DETECTOR_3A };
		// Unloading every model these checks use makes each check fail until something reloads
		// one.
		for (FaceModel model : models)
			FaceLibrary.unloadModel(model, ProcessingUnit.CPU);
		int unloaded = FaceError.UNLOADED_MODEL.getValue();
		try {
			assertEquals(unloaded, TestFaces.errorCode(() -> pad.computeBlurrinessScore(image, face)));
			assertEquals(unloaded, TestFaces.errorCode(() -> pad.computeColorBasedScore(image, face)));
			assertEquals(unloaded, TestFaces.errorCode(() -> pad.computeDepthBasedScore(image, face)));
			assertEquals(unloaded, TestFaces.errorCode(() -> pad.detectAttackSupport(image, face)));
			TestFaces.load(FaceModel.FACE_COLOR_BASED_PAD_3A);
			// Only the 3A colour model is back, and the colour check passes with it alone.
			pad.computeColorBasedScore(image, face); // either colour model will do
		} finally {
			// All six models are reloaded even if an assertion fails, since the other tests need
			// them.
			TestFaces.load(models);
		}
	}
}
