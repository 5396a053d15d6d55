/*
 * Checks PortraitProcessor's workflow. createPortrait detects and encodes a face into a Portrait,
 * the estimate calls fill its quality checkpoints and values, and the crop calls cut images from
 * it. Test images are synthetic 300 x 360 canvases from TestFaces with a face of size 170.
 * Expected values come from the processor's thresholds or from recomputing the same measures with
 * FaceAnalyser and FacePad on the same face. The processor tracks faces across calls, so a face
 * keeps its id until reset().
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortraitProcessorTest {

	/**
	 * FACE is the size passed to TestFaces for the drawn face in the WIDTH x HEIGHT canvas.
	 */
	static final int WIDTH = 300, HEIGHT = 360, FACE = 170;

	/** The models the processor's calls use. */
	static final FaceModel[] MODELS = { FaceModel.FACE_DETECTOR_4B, FaceModel.FACE_ENCODER_9A,
			FaceModel.FACE_LANDMARKS_ESTIMATOR_2A, FaceModel.FACE_POSE_ESTIMATOR_1A, FaceModel.EYE_GAZE_ESTIMATOR_2A,
			FaceModel.EYE_OPENNESS_DETECTOR_1A, FaceModel.EYE_REDNESS_DETECTOR_1A, FaceModel.FACE_ATTRIBUTES_CLASSIFIER_2A,
			FaceModel.FACE_EXPRESSION_CLASSIFIER_1A, FaceModel.FACE_BACKGROUND_UNIFORMITY_1A,
			FaceModel.FACE_OCCLUSION_DETECTOR_2A, FaceModel.FACE_MASK_CLASSIFIER_2A, FaceModel.FACE_AGE_ESTIMATOR_1A,
			FaceModel.FACE_COLOR_BASED_PAD_3A, FaceModel.FACE_BACKGROUND_SEGMENTER_1A };

	@BeforeAll
	static void models() {
		TestFaces.load(MODELS);
	}

	/** A WIDTH x HEIGHT image with the test face centred on (cx, cy). */
	static Image face(int cx, int cy) {
		return TestFaces.face(WIDTH, HEIGHT, cx, cy, FACE);
	}

	@Test
	void centredFaceIsCreatedAndPassesHeadPositionAndSize() {
		PortraitProcessor processor = new PortraitProcessor();
		// The face is centred in the canvas, which the geometry checks below expect to pass.
		Portrait portrait = processor.createPortrait(face(WIDTH / 2, HEIGHT / 2));
		assertEquals(PortraitStatus.CREATED, portrait.getStatus());
		assertNotNull(portrait.getFaceTemplate());
		assertEquals(portrait.getFaceId(), portrait.getTrackedFace().getId());
		// Geometry hasn't been estimated yet, so the position is UNDEFINED and the head height
		// checkpoint reads -1.
		assertTrue(portrait.getLandmarks().getCount() >= 4);
		// nothing is estimated yet
		assertEquals(SubjectPosition.UNDEFINED.getValue(), portrait.getSubjectPosition());
		assertEquals(-1, portrait.getQualityCheckpoints().headHeightCorrect);

		// The geometry estimate sets the four head checkpoints and the subject position; a centred
		// face lies at about 50 horizontally.
		processor.estimateGeometryQuality(portrait);
		PortraitQualityCheckpoints checks = portrait.getQualityCheckpoints();
		assertEquals(1, checks.headHorizontalPositionCorrect);
		assertEquals(1, checks.headVerticalPositionCorrect);
		assertEquals(1, checks.headHeightCorrect);
		assertEquals(1, checks.headWidthCorrect);
		assertEquals(SubjectPosition.CORRECT.getValue(), portrait.getSubjectPosition());
		assertEquals(50, portrait.getGeometricAttributes().horizontalPosition, 2);
	}

	@Test
	void faceInCornerFailsPositionAndIsToldToMove() {
		PortraitProcessor processor = new PortraitProcessor();
		BufferedImage image = TestFaces.canvas(2 * WIDTH, 2 * HEIGHT);
		// The face is drawn around (95, 123) on a 600 x 720 canvas, far up and left of its centre
		// (300, 360).
		TestFaces.drawFace(image, FACE / 2 + 10, FACE * 2 / 3 + 10, FACE, FACE * 4 / 3);
		Portrait portrait = processor.createPortrait(TestFaces.toImage(image));
		processor.estimateGeometryQuality(portrait);
		PortraitQualityCheckpoints checks = portrait.getQualityCheckpoints();
		assertEquals(0, checks.headHorizontalPositionCorrect);
		assertEquals(0, checks.headVerticalPositionCorrect);
		int position = portrait.getSubjectPosition();
		// The subject position is a bit mask, so TOO_LEFT and TOO_HIGH can both be set at once.
		assertNotEquals(0, position & SubjectPosition.TOO_LEFT.getValue());
		assertNotEquals(0, position & SubjectPosition.TOO_HIGH.getValue());
		// the first unmet check (horizontal position) gives the instruction
		assertEquals(PortraitInstruction.MOVE_RIGHT, portrait.getInstruction());

		// the checks compare with the processor's thresholds: a centred face fails a range left of it
		processor.setMinimumHorizontalPosition(10);
		processor.setMaximumHorizontalPosition(30);
		// A centred face lies near 50, above the 10 to 30 range just set, so only TOO_RIGHT is set
		// and the instruction is MOVE_LEFT.
		Portrait centred = processor.createPortrait(face(WIDTH / 2, HEIGHT / 2));
		processor.estimateGeometryQuality(centred);
		assertEquals(SubjectPosition.TOO_RIGHT.getValue(), centred.getSubjectPosition());
		assertEquals(PortraitInstruction.MOVE_LEFT, centred.getInstruction());
	}

	@Test
	void imageWithoutFaceGivesNoFaceDetected() {
		PortraitProcessor processor = new PortraitProcessor();
		// A blank canvas gives a portrait with its image kept but no template or tracked face.
		Portrait portrait = processor.createPortrait(TestFaces.toImage(TestFaces.canvas(WIDTH, HEIGHT)));
		assertEquals(PortraitStatus.NO_FACE_DETECTED, portrait.getStatus());
		assertNull(portrait.getFaceTemplate());
		assertNull(portrait.getTrackedFace());
		assertNotNull(portrait.getImage());
		// Estimates and crops need a tracked face, so a portrait without one is refused.
		assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> processor.estimateGeometryQuality(portrait)));
		assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> processor.cropIcaoPortrait(portrait)));
	}

	@Test
	void cropsFollowTheCropSettings() {
		PortraitProcessor processor = new PortraitProcessor();
		// Aspect 0.8 is width over height, and the IOD ratio sets the height to 5 interocular
		// distances: an IOD of 40 gives a 200 x 160 crop.
		processor.setCropAspectRatio(0.8f);
		processor.setCropIodRatio(5f);
		Portrait portrait = processor.createPortrait(face(WIDTH / 2, HEIGHT / 2));
		int iod = portrait.getTrackedFace().getInterocularDistance();
		Image icao = processor.cropIcaoPortrait(portrait);
		assertEquals(5 * iod, icao.getHeight(), 2);
		assertEquals(0.8, (double) icao.getWidth() / icao.getHeight(), 0.02);
		assertEquals(PixelFormat.BGR_24_BITS, icao.getPixelFormat());
		// the frame is recorded in the portrait: its top-left corner and its height over the image's
		Point corner = portrait.getImageTranslation();
		// The crop is centred on the face, so its left edge is the centre minus half the crop
		// width, within 3 pixels.
		assertEquals(WIDTH / 2 - icao.getWidth() / 2, corner.x, 3);
		// E.g. a 200-pixel crop height over the 360-pixel image height gives a scale of about
		// 0.56.
		assertEquals((float) icao.getHeight() / HEIGHT, portrait.getImageScale(), 0.01);

		// the other crop: the face bounds grown by the margin; past the image it takes the border colour
		processor.setCropMargin(1f);
		// Margin 1 grows the bounds by one bounds height above and below, hence 3 * bounds.height,
		// which runs past the 300 x 360 image.
		Image wide = processor.cropPortrait(portrait);
		Rectangle bounds = portrait.getTrackedFace().getBounds();
		assertEquals(3 * bounds.height, wide.getHeight(), 3);
		assertTrue(wide.getWidth() > WIDTH && wide.getHeight() > HEIGHT);
		byte[] pixels = wide.getData();
		// The corner pixel lies outside the image; in BGR order byte 0 is blue and byte 2 red,
		// both matching the background.
		assertEquals(TestFaces.BACKGROUND.getBlue(), pixels[0] & 0xFF, 1);
		assertEquals(TestFaces.BACKGROUND.getRed(), pixels[2] & 0xFF, 1);
	}

	@Test
	void updateFollowsTheFaceAndResetForgetsIt() {
		PortraitProcessor processor = new PortraitProcessor();
		Portrait portrait = processor.createPortrait(face(WIDTH / 2, HEIGHT / 2));
		int id = portrait.getFaceId();
		Point eye = portrait.getLandmarks().get(0);
		// The face moved 20 pixels right keeps its id, and its first landmark moves by 20 within
		// 3.
		processor.updatePortrait(portrait, face(WIDTH / 2 + 20, HEIGHT / 2));
		assertEquals(PortraitStatus.UPDATED, portrait.getStatus());
		assertEquals(id, portrait.getFaceId());
		assertEquals(eye.x + 20, portrait.getLandmarks().get(0).x, 3);

		// another face somewhere else is a new face, until reset forgets the first one
		BufferedImage other = TestFaces.canvas(2 * WIDTH, 2 * HEIGHT);
		// A face of another size at the lower right of a 600 x 720 canvas is not taken for the
		// tracked face.
		TestFaces.drawFace(other, 2 * WIDTH - 90, 2 * HEIGHT - 110, 120, 180, 0.6, 0.5);
		assertNotEquals(id, processor.createPortrait(TestFaces.toImage(other)).getFaceId());
		processor.reset();
		// After reset the new face gets the id the first face had, since nothing is tracked any
		// more.
		assertEquals(id, processor.createPortrait(TestFaces.toImage(other)).getFaceId());
	}

	@Test
	void estimationsFillTheValuesAndTheScoreCountsMetCheckpoints() throws Exception {
		PortraitProcessor processor = new PortraitProcessor();
		Portrait portrait = processor.createPortrait(face(WIDTH / 2, HEIGHT / 2));
		// Every estimate runs once, so each checkpoint holds 0 or 1 and the portrait's values are
		// filled.
		processor.estimateGeometryQuality(portrait);
		processor.estimatePhotographicQuality(portrait);
		processor.estimateFaceAttributes(portrait);
		processor.estimateExpression(portrait);
		processor.estimateBackgroundUniformity(portrait);
		processor.detectOcclusions(portrait);
		processor.estimateAge(portrait);
		processor.detectPresentationAttack(portrait);

		// the same rules as FaceAnalyser and FacePad on the same face
		DetectedFace detected = portrait.getTrackedFace().getAsDetectedFace();
		Image image = portrait.getImage();
		FaceAnalyser analyser = new FaceAnalyser();
		assertEquals(analyser.computeAge(image, detected), portrait.getAge());
		assertEquals(analyser.computeBackgroundUniformity(image, detected), portrait.getBackgroundUniformity());
		assertEquals(analyser.computeGeometricAttributes(image, detected, portrait.getLandmarks()), portrait.getGeometricAttributes());
		// Nose visibility is 100 minus the nose occlusion score.
		assertEquals(100 - analyser.detectOcclusions(image, detected).noseOcclusionScore, portrait.getNoseVisibility());
		assertEquals(analyser.computeAttributes(image, detected).smile, portrait.getSmile());
		int pad = new FacePad().computeColorBasedScore(image, detected).score;
		assertEquals(pad, portrait.getPadScore());
		// The status is ATTACK when the score reaches the processor's threshold, BONAFIDE
		// otherwise.
		assertEquals(pad >= processor.getPadThreshold() ? PadStatus.ATTACK : PadStatus.BONAFIDE, portrait.getPadStatus());

		PortraitQualityCheckpoints checks = portrait.getQualityCheckpoints();
		int met = 0;
		// Each public field is read by reflection and must be 0 or 1; their sum must equal the
		// quality score, 29 for this face.
		for (Field field : PortraitQualityCheckpoints.class.getFields()) {
			int value = field.getInt(checks);
			assertTrue(value == 0 || value == 1, field.getName());
			met += value;
		}
		assertEquals(met, portrait.getQualityScore());
		assertEquals(29, met);
		// With the checkpoints that count all met there is nothing to tell the subject.
		assertEquals(PortraitInstruction.NONE, portrait.getInstruction());

		// a threshold out of reach: that checkpoint alone fails and gives the instruction
		processor.setSharpnessThreshold(101);
		// The photographic estimate must run again to apply the new threshold; only imageSharp
		// drops, so the score falls from 29 to 28.
		processor.estimatePhotographicQuality(portrait);
		assertEquals(0, portrait.getQualityCheckpoints().imageSharp);
		assertEquals(28, portrait.getQualityScore());
		assertEquals(PortraitInstruction.IMAGE_OUT_OF_FOCUS, portrait.getInstruction());
	}

	@Test
	void removeBackgroundPaintsAllButTheFace() {
		Image image = face(WIDTH / 2, HEIGHT / 2);
		// The background is painted white in place, in the image passed in.
		new PortraitProcessor().removeBackground(image, 255, 255, 255);
		byte[] pixels = image.getData();
		// The centre pixel starts at (180 * 300 + 150) * 3 = 162450; red is at offset 2 in BGR
		// order.
		int centre = (HEIGHT / 2 * WIDTH + WIDTH / 2) * 3, corner = 0;
		assertEquals(255, pixels[corner] & 0xFF);
		// The face centre keeps its skin red within 2.
		assertEquals(TestFaces.SKIN.getRed(), pixels[centre + 2] & 0xFF, 2);
	}

	@Test
	void unloadedModelAndNullHandle() {
		PortraitProcessor processor = new PortraitProcessor();
		Portrait portrait = processor.createPortrait(face(WIDTH / 2, HEIGHT / 2));
		FaceLibrary.unloadModel(FaceModel.FACE_AGE_ESTIMATOR_1A, ProcessingUnit.CPU);
		try {
			// The age estimate needs its model; the finally block reloads it for other tests.
			assertEquals(FaceError.UNLOADED_MODEL.getValue(), errorCode(() -> processor.estimateAge(portrait)));
		} finally {
			TestFaces.load(FaceModel.FACE_AGE_ESTIMATOR_1A);
		}
		// A processor on handle 0 fails with INVALID_HANDLE on its first call.
		assertEquals(FaceError.INVALID_HANDLE.getValue(), errorCode(() -> new PortraitProcessor(0).getPadThreshold()));
	}
}
