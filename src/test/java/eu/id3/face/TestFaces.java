package eu.id3.face;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.function.Executable;

/**
 * Test helper: draws faces the way the stand-in's detection rule sees them (a skin-toned ellipse
 * with two dark eye discs and a dark mouth on a plain background) and loads models.
 */
final class TestFaces {

	/**
	 * The models.dir system property overrides the folder. The default path is relative to the
	 * working directory.
	 */
	static final String MODELS = System.getProperty("models.dir", "stubs/models");

	static final Color BACKGROUND = new Color(60, 90, 150);
	static final Color SKIN = new Color(224, 172, 138);
	static final Color DARK = new Color(40, 25, 25);

	private TestFaces() {
	}

	static void load(FaceModel... models) {
		for (FaceModel model : models)
			FaceLibrary.loadModel(MODELS, model, ProcessingUnit.CPU);
	}

	/** A plain canvas of the background colour. */
	static BufferedImage canvas(int width, int height) {
		// toImage depends on this type: it casts to DataBufferByte and assumes 3 bytes per pixel
		// with no row padding.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	static void drawFace(BufferedImage image, int cx, int cy, int width, int height) {
		drawFace(image, cx, cy, width, height, 0.4, 0.3);
	}

	/**
	 * Draws a face centred on (cx, cy); eyeSpacing and mouthWidth are fractions of its width.
	 */
	static void drawFace(BufferedImage image, int cx, int cy, int width, int height, double eyeSpacing, double mouthWidth) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(SKIN);
		g.fillOval(cx - width / 2, cy - height / 2, width, height);
		g.setColor(DARK);
		// Eye radius is width / 14 with a minimum of 2. For width 80 and spacing 0.4, the radius
		// is 5 and the eye centres sit 16 pixels either side of cx, 32 apart.
		int eyeRadius = Math.max(2, width / 14);
		int eyeY = cy - height / 8;
		int eyeDx = (int) (width * eyeSpacing / 2);
		g.fillOval(cx - eyeDx - eyeRadius, eyeY - eyeRadius, 2 * eyeRadius, 2 * eyeRadius);
		g.fillOval(cx + eyeDx - eyeRadius, eyeY - eyeRadius, 2 * eyeRadius, 2 * eyeRadius);
		int mouthW = (int) (width * mouthWidth);
		// The mouth sits a quarter of the height below the centre; height 106 gives a mouth 7
		// tall.
		int mouthH = Math.max(2, height / 14);
		g.fillOval(cx - mouthW / 2, cy + height / 4 - mouthH / 2, mouthW, mouthH);
		g.dispose();
	}

	/** The drawing as a BGR_24_BITS Image, through a raw buffer. */
	static Image toImage(BufferedImage image) {
		// getData returns the raster's own array, so the Image is built from the live pixels and
		// not from a snapshot.
		byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		return Image.fromRawBuffer(pixels, image.getWidth(), image.getHeight(), image.getWidth() * 3,
				PixelFormat.BGR_24_BITS, PixelFormat.BGR_24_BITS);
	}

	/** A canvas with one face of the given size centred on (cx, cy), as an Image. */
	static Image face(int width, int height, int cx, int cy, int faceWidth) {
		BufferedImage image = canvas(width, height);
		// A faceWidth of 170 gives a face 226 tall.
		drawFace(image, cx, cy, faceWidth, faceWidth * 4 / 3);
		return toImage(image);
	}

	/** The error code of the FaceException the call throws. */
	static int errorCode(Executable call) {
		return Assertions.assertThrows(FaceException.class, call).getErrorCode();
	}

	/** A copy of the object through Java serialization. */
	@SuppressWarnings("unchecked")
	static <T> T serialCopy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	static Rectangle rect(int left, int top, int width, int height) {
		Rectangle r = new Rectangle();
		r.left = left;
		r.top = top;
		r.width = width;
		r.height = height;
		return r;
	}

	static Point point(int x, int y) {
		Point p = new Point();
		p.x = x;
		p.y = y;
		return p;
	}
}
