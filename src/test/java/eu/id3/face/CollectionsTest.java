/*
 * Checks the native-backed collections PointList, StringList, ImageList and ImageDict. Each is
 * tested for add, set, remove, resize and clone, and for the error codes that a bad index, a
 * duplicate key or a missing key produces. Point lists report -1001 and -1002, while image lists
 * and dictionaries report -3001, -3002, -3005 and -3006.
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	/** A 2x1 grey image of the level. */
	static Image gray(int level) {
		// Two grey pixels of the given level, with a row stride of 2 bytes.
		return Image.fromRawBuffer(new byte[] { (byte) level, (byte) level }, 2, 1, 2, PixelFormat.GRAYSCALE_8_BITS,
				PixelFormat.GRAYSCALE_8_BITS);
	}

	@Test
	void pointAndStringLists() {
		PointList points = new PointList();
		points.add(point(1, 2));
		points.add(point(3, 4));
		points.set(0, point(5, 6));
		// Removing an entry from the original afterwards leaves the clone with both points.
		PointList copy = points.clone();
		points.removeAt(1);
		assertEquals(1, points.getCount());
		assertEquals(5, points.get(0).x);
		assertEquals(2, copy.getCount());
		assertEquals(4, copy.get(1).y);
		// Growing the list pads it with points at (0, 0).
		copy.resize(3);
		assertEquals(0, copy.get(2).x);
		assertEquals(-1002, errorCode(() -> points.get(1)));
		assertEquals(-1002, errorCode(() -> points.set(-1, point(0, 0))));
		assertEquals(-1002, errorCode(() -> points.removeAt(5)));
		assertEquals(-1001, errorCode(() -> new PointList(0).getCount()));

		StringList strings = new StringList();
		strings.add("eye");
		strings.add("mouth");
		strings.set(0, "nose");
		// Text outside the Basic Multilingual Plane comes back whole.
		strings.add("\uD83D\uDE00");
		assertEquals("\uD83D\uDE00", strings.get(2));
		strings.removeAt(2);
		List<String> seen = new ArrayList<>();
		strings.forEach(seen::add);
		assertEquals(List.of("nose", "mouth"), seen);
		strings.resize(3);
		// Growing a string list pads it with empty strings.
		assertEquals("", strings.get(2));
		strings.removeAt(0);
		assertEquals("mouth", strings.get(0));
		strings.clear();
		assertEquals(-1002, errorCode(() -> strings.get(0)));
	}

	@Test
	void imageListHoldsCopies() {
		ImageList list = new ImageList();
		Image image = gray(10);
		list.add(image);
		// Adds 50 to the image's level, so the second add sees 60 while the first entry still
		// reads 10.
		image.correctGamma(0, 50, 1f); // the list's copy does not change
		list.add(image);
		assertEquals(10, list.get(0).getData()[0]);
		assertEquals(60, list.get(1).getData()[0]);
		list.set(0, gray(99));
		// Cloned before the removal, so the copy keeps the replacement level of 99 at index 0.
		ImageList copy = list.clone();
		list.removeAt(0);
		assertEquals(1, list.getCount());
		assertEquals(99, copy.get(0).getData()[0]);
		copy.resize(3);
		assertEquals(0, copy.get(2).getWidth());
		assertEquals(-3002, errorCode(() -> list.get(1)));
		assertEquals(-3002, errorCode(() -> list.set(4, image)));
		assertEquals(-3002, errorCode(() -> list.removeAt(-1)));
		assertEquals(-3001, errorCode(() -> list.add(new Image(0))));
	}

	@Test
	void imageDictByKey() {
		ImageDict dict = new ImageDict();
		dict.add("left", gray(1));
		dict.add("right", gray(2));
		// Adding a key that is already present fails with -3005, while set replaces the value.
		assertEquals(-3005, errorCode(() -> dict.add("left", gray(3))));
		dict.set("left", gray(4));
		assertEquals(4, dict.get("left").getData()[0]);
		assertTrue(dict.containsKey("right"));
		ImageDict copy = dict.clone();
		dict.remove("right");
		assertFalse(dict.containsKey("right"));
		assertEquals(1, dict.getCount());
		StringList keys = copy.getKeys();
		assertEquals(2, keys.getCount());
		// Keys come back in the order they were added, and the copy still has "right" after the
		// original dropped it.
		assertEquals("right", keys.get(1));
		int sum = 0;
		for (Image image : copy)
			sum += image.getData()[0];
		// Iterating the copy visits its values: left was set to 4 and right is 2, giving 6.
		assertEquals(6, sum);
		assertEquals(-3006, errorCode(() -> dict.get("right")));
		assertEquals(-3006, errorCode(() -> dict.set("right", gray(5))));
		assertEquals(-3006, errorCode(() -> dict.remove("right")));
		dict.clear();
		assertEquals(0, dict.getKeys().getCount());
	}
}
