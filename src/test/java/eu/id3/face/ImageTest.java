/*
 * Exercises Image end to end: encoding to files and buffers in each format and decoding back, the
 * error codes for bad files and parameters, conversion between pixel formats, geometry, scaling
 * and gamma. Each test builds a small image with known pixels, either from gradient() or from
 * TestFaces.face. It then reads single pixels back through px(), which converts to packed RGB
 * first, so the expected values don't depend on the format the image stores. Failures are checked
 * by the numeric code that errorCode returns for the failing call.
 */
package eu.id3.face;

import static eu.id3.face.TestFaces.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageTest {

	/** A 6x4 RGB image whose pixel (x, y) is (40x, 60y, 100). */
	static Image gradient() {
		// 6 wide, 4 high and 3 bytes per pixel make 72 bytes with no row padding, so the stride
		// passed below is 6 * 3 = 18.
		byte[] px = new byte[6 * 4 * 3];
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++) {
				// The largest values are 40 * 5 = 200 for red and 60 * 3 = 180 for green, so every
				// channel fits in 0..255 and reads back unchanged through the & 255 in px().
				px[(y * 6 + x) * 3] = (byte) (40 * x);
				px[(y * 6 + x) * 3 + 1] = (byte) (60 * y);
				px[(y * 6 + x) * 3 + 2] = 100;
			}
		// The input bytes and the image are both declared RGB, so the image keeps the bytes
		// exactly as written above.
		return Image.fromRawBuffer(px, 6, 4, 18, PixelFormat.RGB_24_BITS, PixelFormat.RGB_24_BITS);
	}

	/** Pixel (x, y) as R, G, B. */
	static int[] px(Image image, int x, int y) {
		// The whole image is converted on every call. The index below assumes the converted rows
		// are packed: pixel (1, 1) of a 6-wide image starts at (6 + 1) * 3 = 21.
		ImageBuffer buffer = new ImageBuffer();
		image.toRawBuffer(PixelFormat.RGB_24_BITS, buffer);
		byte[] data = buffer.getData();
		int i = (y * image.getWidth() + x) * 3;
		// Masking with 255 undoes Java's signed bytes, so a stored 200 (byte -56) reads as 200.
		return new int[] { data[i] & 255, data[i + 1] & 255, data[i + 2] & 255 };
	}

	@Test
	void filesRoundTripInEveryFormat(@TempDir Path dir) {
		Image face = TestFaces.face(96, 80, 48, 40, 40);
		// "contains" is a substring test on the lossless list; none of jpg, jp2 or webp occurs
		// inside that string, so each of them takes the lossy branch.
		for (String ext : new String[] { "png", "bmp", "tif", "raw", "jpg", "jp2", "webp" }) {
			String file = dir.resolve("face." + ext).toString();
			// Level 0.1 is a light compression (see the JPEG size check below); the format follows
			// from the file extension.
			face.toFile(file, 0.1f);
			Image back = Image.fromFile(file, PixelFormat.BGR_24_BITS);
			assertEquals(96, back.getWidth(), ext);
			// Lossless formats give the pixels back; the lossy ones nearly.
			if ("png bmp tif raw".contains(ext))
				assertEquals(1f, back.compare(face), ext);
			else
				assertTrue(back.compare(face) > 0.97f, ext);
		}
		// JPEG 2000 also holds an image with a side under 32 pixels.
		Image small = TestFaces.face(40, 30, 20, 15, 16);
		// A 40 x 30 image, whose 30-pixel side is under the 32 the comment above speaks of, must
		// still decode with a similarity above 0.97.
		assertTrue(Image.fromBuffer(small.toBuffer(ImageFormat.JPEG_2000, 0.1f), PixelFormat.BGR_24_BITS).compare(small) > 0.97f);
		// A stronger compression level makes a smaller JPEG; the buffer object holds the same bytes.
		assertTrue(face.toBuffer(ImageFormat.JPEG, 0.9f).length < face.toBuffer(ImageFormat.JPEG, 0f).length);
		ImageBuffer buffer = new ImageBuffer();
		// toBufferObject writes into a caller-owned ImageBuffer; with the same format and level it
		// must yield the same bytes as toBuffer.
		face.toBufferObject(ImageFormat.PNG, 0.5f, buffer);
		assertArrayEquals(face.toBuffer(ImageFormat.PNG, 0.5f), buffer.getData());
		// A grey image stays grey in a file and through a RAW buffer of its own format.
		Image gray = Image.fromBuffer(face.toBuffer(ImageFormat.PNG, 0f), PixelFormat.GRAYSCALE_8_BITS);
		// Decoding with UNDEFINED keeps the file's own pixel format, so a PNG written from a grey
		// image comes back as GRAYSCALE_8_BITS.
		assertEquals(PixelFormat.GRAYSCALE_8_BITS, Image.fromBuffer(gray.toBuffer(ImageFormat.PNG, 0f), PixelFormat.UNDEFINED).getPixelFormat());
		// A RAW buffer of a grey image, read back as grey, must match exactly.
		assertEquals(1f, Image.fromBuffer(gray.toBuffer(ImageFormat.RAW, 0f), PixelFormat.GRAYSCALE_8_BITS).compare(gray));
	}

	@Test
	void fileAndParameterErrors(@TempDir Path dir) {
		Image face = gradient();
		// Each call pins one error code. For -3003 the two cases are size mismatches: a 2 x 2 crop
		// compared with the 6 x 4 image, and 10 bytes where 4 rows of stride 18 need 72.
		assertEquals(-2, errorCode(() -> Image.fromFile(dir.resolve("missing.png").toString(), PixelFormat.BGR_24_BITS)));
		assertEquals(-3002, errorCode(() -> face.toFile(dir.resolve("face.xyz").toString(), 0)));
		assertEquals(-3002, errorCode(() -> face.toBuffer(ImageFormat.PNG, 1.5f)));
		assertEquals(-3002, errorCode(() -> Image.fromBuffer(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, PixelFormat.RGB_24_BITS)));
		// An image on handle 0 fails on first use with -3001.
		assertEquals(-3001, errorCode(() -> new Image(0).getWidth()));
		assertEquals(-3002, errorCode(() -> new Image().resize(4, 4)));
		assertEquals(-3003, errorCode(() -> face.compare(face.crop(0, 0, 2, 2))));
		// The same bytes made into a BGRA image can't be compared with the RGB image; that gives
		// -3004.
		assertEquals(-3004, errorCode(() -> face.compare(Image.fromRawBuffer(face.getData(), 6, 4, 18, PixelFormat.RGB_24_BITS, PixelFormat.BGRA))));
		assertEquals(-3003, errorCode(() -> Image.fromRawBuffer(new byte[10], 6, 4, 18, PixelFormat.RGB_24_BITS, PixelFormat.RGB_24_BITS)));
		// An UNDEFINED input format gives -3007 even though the 72 bytes have the right size.
		assertEquals(-3007, errorCode(() -> Image.fromRawBuffer(new byte[72], 6, 4, 18, PixelFormat.UNDEFINED, PixelFormat.RGB_24_BITS)));
		// Left 4 plus width 3 reaches 7, past the image's width of 6.
		assertEquals(-3002, errorCode(() -> face.crop(4, 0, 3, 2)));
		// 360 is refused, while 90, -90 and 45 are accepted in the geometry test.
		assertEquals(-3002, errorCode(() -> face.rotate(360)));
		assertEquals(-3002, errorCode(() -> face.correctGamma(0, 0, 0)));
	}

	@Test
	void pixelFormatsConvertBothWays() {
		byte[] rgb = new byte[4 * 4 * 3];
		for (int i = 0; i < rgb.length; i += 3) {
			rgb[i] = (byte) 200;
			rgb[i + 1] = 120;
			rgb[i + 2] = 40;
		}
		// The grey value is the BT.601 luma: 0.299*200 + 0.587*120 + 0.114*40 = 59.8 + 70.44 +
		// 4.56 = 134.8, which rounds to 135.
		int gray = (int) Math.round(0.299 * 200 + 0.587 * 120 + 0.114 * 40);
		for (PixelFormat format : PixelFormat.values()) {
			if (format == PixelFormat.UNDEFINED)
				continue;
			// A stride of 12 is 4 pixels * 3 bytes; each loop pass converts the same RGB bytes to
			// the format under test.
			Image image = Image.fromRawBuffer(rgb, 4, 4, 12, PixelFormat.RGB_24_BITS, format);
			ImageBuffer raw = new ImageBuffer();
			image.toRawBuffer(format, raw);
			// Through the raw bytes of the format and back to RGB.
			int[] p = px(Image.fromRawBuffer(raw.getData(), 4, 4, 0, format, PixelFormat.RGB_24_BITS), 1, 2);
			// The expectation rests on the enum's numeric values. Formats below 30 are expected to
			// keep luminance only, so the pixel returns as (135, 135, 135). Formats from 40 on may
			// differ by up to 2 per channel; the rest must match exactly.
			int[] want = format.getValue() < 30 ? new int[] { gray, gray, gray } : new int[] { 200, 120, 40 };
			int tolerance = format.getValue() >= 40 ? 2 : 0;
			for (int c = 0; c < 3; c++)
				assertEquals(want[c], p[c], tolerance, format + " channel " + c);
		}
		Image bgra = Image.fromRawBuffer(rgb, 4, 4, 12, PixelFormat.RGB_24_BITS, PixelFormat.BGRA);
		// BGRA uses 4 bytes per pixel, so a 4-pixel row takes 16 bytes and a pixel 32 bits.
		assertEquals(16, bgra.getStride());
		assertEquals(32, bgra.getPixelDepth());
		// I420 averages 12 bits per pixel: 8 for Y plus 2 each for U and V, which are sampled once
		// per 2 x 2 block.
		assertEquals(12, Image.fromRawBuffer(rgb, 4, 4, 12, PixelFormat.RGB_24_BITS, PixelFormat.I420).getPixelDepth());
		// Camera planes: Y packed, U and V interleaved (pixel stride 2, one sample short at the end).
		byte[] y = new byte[16], uv = new byte[2 * 2 * 2];
		java.util.Arrays.fill(y, (byte) 120);
		for (int i = 0; i < uv.length; i += 2) {
			uv[i] = (byte) 90;
			uv[i + 1] = (byte) 170;
		}
		// The V plane is the interleaved array shifted by one byte, so its even offsets hold 170
		// and it is 7 bytes long, one short of the U plane.
		Image yuv = Image.fromYuvPlanes(y, uv, java.util.Arrays.copyOfRange(uv, 1, uv.length), 4, 4, 2, 4, PixelFormat.RGB_24_BITS);
		// Pixel (3, 3) uses the last chroma sample, the one whose V byte is the final byte. With Y
		// = 120, U = 90 and V = 170 in full-range BT.601: R = 120 + 1.402*42 ≈ 179, G = 120 +
		// 0.344*38 - 0.714*42 ≈ 103, B = 120 - 1.772*38 ≈ 53.
		assertArrayEquals(new int[] { 179, 103, 53 }, px(yuv, 3, 3));
	}

	@Test
	void geometryMovesThePixels() {
		Image image = gradient();
		Image flipped = new Image();
		// A horizontal mirror only, so column 5 moves to column 0 while the row stays the same.
		image.flipTo(true, false, flipped);
		assertArrayEquals(px(image, 5, 1), px(flipped, 0, 1));
		// Red varies along x, so the mirrored image can't score a full match.
		assertTrue(flipped.compare(image) < 1f);

		Image turned = new Image();
		// A quarter turn swaps the sides: 6 x 4 becomes 4 x 6.
		image.rotateTo(90, turned);
		assertEquals(4, turned.getWidth());
		assertEquals(6, turned.getHeight());
		assertArrayEquals(px(image, 5, 0), px(turned, 0, 0)); // counter-clockwise: right edge on top
		image.rotateTo(-90, turned);
		// -90 turns clockwise, so the bottom-left pixel (0, 3) comes to the top-left.
		assertArrayEquals(px(image, 0, 3), px(turned, 0, 0));
		image.rotateTo(45, turned);
		// The box around a 6 x 4 image turned 45 degrees is (6 + 4) * 0.707 ≈ 7.07 wide, taken
		// here as 8. Its corner lies outside the source and is black.
		assertEquals(8, turned.getWidth());
		assertArrayEquals(new int[] { 0, 0, 0 }, px(turned, 0, 0));

		Image transposed = image.clone();
		transposed.transpose();
		// transpose swaps x and y, so (4, 2) becomes (2, 4).
		assertArrayEquals(px(image, 4, 2), px(transposed, 2, 4));

		// The crop starts at (1, 1), so its pixel (1, 0) is image pixel (2, 1).
		assertArrayEquals(px(image, 2, 1), px(image.crop(1, 1, 3, 2), 1, 0));
		Rectangle roi = new Rectangle();
		roi.left = -1;
		roi.top = -1;
		roi.width = 3;
		roi.height = 3;
		// The region starts at (-1, -1), so its first row and column lie outside the image and get
		// the given fill 9, 8, 7; region (2, 2) is image (1, 1).
		Image extracted = image.extractRoiWithColor(roi, 9, 8, 7);
		assertArrayEquals(new int[] { 9, 8, 7 }, px(extracted, 0, 0));
		assertArrayEquals(px(image, 1, 1), px(extracted, 2, 2));
		// Without a colour the outside part is black; region (0, 2) is image (-1, 1).
		assertArrayEquals(new int[] { 0, 0, 0 }, px(image.extractRoi(roi), 0, 2));

		Image padded = image.clone();
		// 8 = 6 + 2 and 5 = 4 + 1, and (0, 0) moves to (2, 1), so the first two amounts are the
		// top and left margins; the last three give the fill colour.
		padded.pad(1, 2, 0, 0, 1, 2, 3);
		assertEquals(8, padded.getWidth());
		assertEquals(5, padded.getHeight());
		assertArrayEquals(px(image, 0, 0), px(padded, 2, 1));
		assertArrayEquals(new int[] { 1, 2, 3 }, px(padded, 0, 4));
	}

	@Test
	void scalingAndGamma() {
		Image image = gradient();
		Image big = new Image();
		// Doubling to 12 x 8 keeps the top-left pixel and interpolates the others.
		image.resizeTo(12, 8, big);
		assertEquals(8, big.getHeight());
		assertArrayEquals(px(image, 0, 0), px(big, 0, 0));
		// With pixel centres aligned, big (1, 1) maps to source (0.25, 0.25), so R = 40 * 0.25 =
		// 10 and G = 60 * 0.25 = 15.
		assertArrayEquals(new int[] { 10, 15, 100 }, px(big, 1, 1)); // bilinear, between four pixels

		Image small = image.clone();
		// The limit of 3 halves the 6-pixel width; the returned factor 0.5 also takes the height
		// from 4 to 2. A limit of 10 is already met by the source, so downscaleTo reports factor 1
		// and the output keeps width 6.
		assertEquals(0.5f, small.downscale(3));
		assertEquals(3, small.getWidth());
		assertEquals(2, small.getHeight());
		assertEquals(1f, image.downscaleTo(small, 10));
		assertEquals(6, small.getWidth());

		// A YUV image keeps its format through geometry.
		Image nv12 = Image.fromRawBuffer(image.getData(), 6, 4, 18, PixelFormat.RGB_24_BITS, PixelFormat.NV12);
		// The size check follows a resize to 3 x 2; the format must still be NV12 afterwards.
		nv12.resize(3, 2);
		assertEquals(PixelFormat.NV12, nv12.getPixelFormat());
		assertEquals(3, nv12.getWidth());

		Image lit = image.clone();
		// Zero contrast, zero brightness and gamma 1 leave every pixel unchanged.
		lit.correctGamma(0, 0, 1f);
		assertEquals(1f, lit.compare(image));
		// Brightness 20 adds 20 to each channel: (40, 60, 100) becomes (60, 80, 120).
		lit.correctGamma(0, 20, 1f);
		assertArrayEquals(new int[] { 60, 80, 120 }, px(lit, 1, 1));
		// Trace from (60, 80, 120): contrast gives 128 + 2*(v - 128) = -8 → 0, 32 and 112. The
		// gamma step then gives 255 * sqrt(v / 255): 0, sqrt(32*255) ≈ 90 and sqrt(112*255) ≈ 169.
		lit.correctGamma(100, 0, 2f);
		assertArrayEquals(new int[] { 0, 90, 169 }, px(lit, 1, 1)); // contrast x2 around 128, then v^(1/2)
	}
}
