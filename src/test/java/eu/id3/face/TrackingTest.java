/*
 * Checks the face tracker over short sequences of drawn frames. Each test feeds frames to one
 * FaceTracker and one TrackedFaceList that trackFaces updates in place, so each call's result
 * depends on the calls before it. The tests follow ids and statuses as faces move, appear, leave
 * and jump, and check predicted bounds, fresh detection, setting checks and unloaded-model errors.
 * They also cover TrackedFace byte round trips and the list's index, resize and clone rules.
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrackingTest {

	@BeforeAll
	static void models() {
		// The encoder is needed because tracked faces carry templates.
		TestFaces.load(FaceModel.FACE_DETECTOR_4B, FaceModel.FACE_ENCODER_9A);
	}

	/** A 480x320 frame with a face of width 80 centred on each (cx, cy) pair. */
	static Image frame(int... centres) {
		BufferedImage image = TestFaces.canvas(480, 320);
		for (int i = 0; i < centres.length; i += 2)
			TestFaces.drawFace(image, centres[i], centres[i + 1], 80, 106);
		return TestFaces.toImage(image);
	}

	@Test
	void movingFaceKeepsItsIdAndIsConfirmed() {
		FaceTracker tracker = new FaceTracker();
		TrackedFaceList list = new TrackedFaceList();
		int id = 0;
		Rectangle before = null;
		// A face is INITIALIZED on its first two frames and CONFIRMED on its third.
		TrackingStatus[] expected = { TrackingStatus.INITIALIZED, TrackingStatus.INITIALIZED, TrackingStatus.CONFIRMED };
		for (int f = 0; f < 3; f++) {
			// The face moves right 40 px per frame, with centres 120, 160 and 200.
			tracker.trackFaces(frame(120 + 40 * f, 160), list);
			assertEquals(1, list.getCount());
			TrackedFace face = list.get(0);
			if (f == 0)
				id = face.getId();
			assertEquals(id, face.getId());
			assertEquals(expected[f], face.getTrackingStatus());
			Rectangle bounds = face.getBounds();
			Rectangle predicted = face.getPredictedBounds();
			// predicted bounds: the bounds moved once more by the last movement
			int dx = before == null ? 0 : bounds.left + bounds.width / 2 - before.left - before.width / 2;
			assertEquals(bounds.left + dx, predicted.left);
			assertEquals(bounds.top, predicted.top, 2);
			if (f > 0)
				assertEquals(40, dx, 3);
			before = bounds;
			assertEquals(bounds.left, face.getAsDetectedFace().getBounds().left);
			assertTrue(face.getFaceTemplate().toBuffer().length > 0);
		}
	}

	@Test
	void newFaceGetsAnotherIdAndLostFaceIsDeleted() {
		FaceTracker tracker = new FaceTracker();
		// With maximum age 1, a face missing on two frames in a row is deleted.
		tracker.setMaximumTrackedFaceAge(1);
		TrackedFaceList list = new TrackedFaceList();
		tracker.trackFaces(frame(120, 160), list);
		int first = list.get(0).getId();
		// The new face at x=360 takes index 1 and a different id, and getIdList lists ids in list
		// order.
		tracker.trackFaces(frame(120, 160, 360, 160), list);
		assertEquals(2, list.getCount());
		int second = list.get(1).getId();
		assertNotEquals(first, second);
		assertArrayEquals(new int[] { first, second }, list.getIdList());
		// the first face leaves: lost for one frame, then past the maximum age, then dropped
		tracker.trackFaces(frame(360, 160), list);
		// On frame 3 the first face is lost and the second is still INITIALIZED. On frame 4 the
		// first is DELETED and the second, now on its third frame, is CONFIRMED. Frame 5 removes
		// the deleted face from the list.
		assertEquals(TrackingStatus.TEMPORARY_LOST, list.findTrackedFace(first).getTrackingStatus());
		assertEquals(TrackingStatus.INITIALIZED, list.findTrackedFace(second).getTrackingStatus());
		tracker.trackFaces(frame(360, 160), list);
		assertEquals(TrackingStatus.DELETED, list.findTrackedFace(first).getTrackingStatus());
		assertEquals(TrackingStatus.CONFIRMED, list.findTrackedFace(second).getTrackingStatus());
		tracker.trackFaces(frame(360, 160), list);
		assertArrayEquals(new int[] { second }, list.getIdList());
		assertEquals(FaceError.OBJECT_DOES_NOT_EXIST.getValue(), errorCode(() -> list.findTrackedFace(first)));
		// a face that comes back after its id was dropped gets a new one
		tracker.trackFaces(frame(120, 160, 360, 160), list);
		// The remaining face moves to index 0, and the returning face gets an id above second; the
		// dropped id is not reused.
		assertEquals(second, list.get(0).getId());
		assertTrue(list.get(1).getId() > second);
	}

	@Test
	void jumpingFaceIsMatchedByItsTemplateOnly() {
		FaceTracker tracker = new FaceTracker();
		TrackedFaceList list = new TrackedFaceList();
		// The face jumps from x 60..140 to x 340..420 with no overlap, yet keeps its id.
		tracker.trackFaces(frame(100, 160), list);
		int id = list.get(0).getId();
		tracker.trackFaces(frame(380, 160), list);
		assertArrayEquals(new int[] { id }, list.getIdList());
		// a clearly different face, with no overlap, is another face
		BufferedImage other = TestFaces.canvas(480, 320);
		// Eye spacing 0.7 and mouth 0.6 make a different face at the old spot. It gets a new
		// entry, and the tracked face, missing this frame, becomes TEMPORARY_LOST.
		TestFaces.drawFace(other, 100, 160, 80, 106, 0.7, 0.6);
		tracker.trackFaces(TestFaces.toImage(other), list);
		assertEquals(2, list.getCount());
		assertEquals(TrackingStatus.TEMPORARY_LOST, list.findTrackedFace(id).getTrackingStatus());
	}

	@Test
	void detectFacesFillsTheListAfresh() {
		FaceTracker tracker = new FaceTracker();
		TrackedFaceList list = new TrackedFaceList();
		tracker.trackFaces(frame(100, 160), list);
		// detectFaces replaces the earlier tracked entry with two untracked faces of status NONE,
		// each with a template.
		tracker.detectFaces(frame(120, 100, 360, 200), list);
		assertEquals(2, list.getCount());
		for (TrackedFace face : list) {
			assertEquals(TrackingStatus.NONE, face.getTrackingStatus());
			assertTrue(face.getFaceTemplate().toBuffer().length > 0);
		}
	}

	@Test
	void trackerChecksModelsAndSettings() {
		FaceTracker tracker = new FaceTracker();
		TrackedFaceList list = new TrackedFaceList();
		int invalid = FaceError.INVALID_PARAMETER.getValue();
		// Out-of-range settings are refused with INVALID_PARAMETER: confidence 101, match
		// threshold -1, an encoder model given as detector, and minimum age 0.
		assertEquals(invalid, errorCode(() -> tracker.setConfidenceThreshold(101)));
		assertEquals(invalid, errorCode(() -> tracker.setMatchThreshold(-1)));
		assertEquals(invalid, errorCode(() -> tracker.setDetectionModel(FaceModel.FACE_ENCODER_9A)));
		assertEquals(invalid, errorCode(() -> tracker.setMinimumTrackedFaceAge(0)));
		tracker.warmUp(640, 480);
		// warmUp accepts 640x480 but refuses a zero width with INVALID_IMAGE_SIZE.
		assertEquals(FaceError.INVALID_IMAGE_SIZE.getValue(), errorCode(() -> tracker.warmUp(0, 480)));
		// 9C is unloaded, then set as the encoding model without error. Tracking, detection and
		// warmUp all then fail with UNLOADED_MODEL.
		FaceLibrary.unloadModel(FaceModel.FACE_ENCODER_9C, ProcessingUnit.CPU);
		tracker.setEncodingModel(FaceModel.FACE_ENCODER_9C);
		int unloaded = FaceError.UNLOADED_MODEL.getValue();
		assertEquals(unloaded, errorCode(() -> tracker.trackFaces(frame(100, 160), list)));
		assertEquals(unloaded, errorCode(() -> tracker.detectFaces(frame(100, 160), list)));
		assertEquals(unloaded, errorCode(() -> tracker.warmUp(640, 480)));
	}

	@Test
	void trackedFaceRoundTripsThroughBytes() {
		FaceTracker tracker = new FaceTracker();
		TrackedFaceList list = new TrackedFaceList();
		tracker.trackFaces(frame(100, 160), list);
		// Two frames, the second moved 30 px, so the predicted bounds differ from the bounds and
		// the copy must carry them.
		tracker.trackFaces(frame(130, 160), list);
		TrackedFace face = list.get(0);
		TrackedFace copy = TrackedFace.fromBuffer(face.toBuffer());
		assertArrayEquals(face.toBuffer(), copy.toBuffer());
		assertEquals(face.getPredictedBounds().left, copy.getPredictedBounds().left);
		assertEquals(face.getInterocularDistance(), copy.getInterocularDistance());
		assertArrayEquals(face.getFaceTemplate().toBuffer(), copy.getFaceTemplate().toBuffer());
		byte[] bytes = face.toBuffer();
		// Overwriting the first byte with 'X' makes fromBuffer fail with INVALID_PARAMETER.
		bytes[0] = 'X';
		assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> TrackedFace.fromBuffer(bytes)));
		// geometry is DetectedFace's: moving the face moves its bounds
		copy.translate(10, 5);
		assertEquals(face.getBounds().left + 10, copy.getBounds().left);
	}

	@Test
	void listChecksIndexesAndResizes() {
		TrackedFaceList list = new TrackedFaceList();
		PointList landmarks = new PointList();
		// The third argument is the id. The largest face is chosen by size, 80x90 = 7200 against
		// 50x60 = 3000, so it is id 8 even though its second argument is lower, 80 against 90.
		list.add(TrackedFace.create(rect(10, 10, 50, 60), 90, 7, landmarks));
		list.add(TrackedFace.create(rect(100, 10, 80, 90), 80, 8, landmarks));
		assertEquals(8, list.getLargestFace().getId());
		int invalid = FaceError.INVALID_PARAMETER.getValue();
		// With two entries, index 2 and index -1 are both refused.
		assertEquals(invalid, errorCode(() -> list.get(2)));
		assertEquals(invalid, errorCode(() -> list.removeAt(-1)));
		// Growing pads the list with a face of status NONE. Shrinking to 1 keeps only the first
		// face, id 7.
		list.resize(3);
		assertEquals(TrackingStatus.NONE, list.get(2).getTrackingStatus());
		list.resize(1);
		assertArrayEquals(new int[] { 7 }, list.getIdList());
		// The clone keeps its entry after the source is cleared. The cleared list has no largest
		// face and reports OBJECT_DOES_NOT_EXIST.
		TrackedFaceList clone = list.clone();
		list.clear();
		assertEquals(1, clone.getCount());
		assertEquals(FaceError.OBJECT_DOES_NOT_EXIST.getValue(), errorCode(() -> list.getLargestFace()));
	}
}
