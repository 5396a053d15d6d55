import eu.id3.face.DetectedFace;
import eu.id3.face.DetectedFaceList;
import eu.id3.face.FaceDetector;
import eu.id3.face.FaceEncoder;
import eu.id3.face.FaceLibrary;
import eu.id3.face.FaceMatcher;
import eu.id3.face.FaceMatcherThreshold;
import eu.id3.face.FaceModel;
import eu.id3.face.FaceTemplate;
import eu.id3.face.Image;
import eu.id3.face.PixelFormat;
import eu.id3.face.ProcessingUnit;
import eu.id3.face.Rectangle;

/**
 * Example: detects the largest face in each of two image files, encodes both faces and tells
 * whether they match at a false match rate of 1 in 10000.
 *
 * Run from the project folder, after make -C stubs/id3face and mvn -B -q compile:
 * java -cp target/classes -Djava.library.path=stubs/id3face/build examples/MatchFaces.java a.png b.png
 * Models are read from stubs/models, or from the folder in the models.dir system property.
 */
public class MatchFaces {

	public static void main(String[] args) {
		// Exactly two image paths are required; a wrong count exits with status 2 before any model
		// is loaded.
		if (args.length != 2) {
			System.err.println("usage: java MatchFaces <first image> <second image>");
			System.exit(2);
		}
		// The models.dir system property, when set, replaces the default model folder.
		String models = System.getProperty("models.dir", "stubs/models");
		FaceLibrary.loadModel(models, FaceModel.FACE_DETECTOR_4B, ProcessingUnit.CPU);
		FaceLibrary.loadModel(models, FaceModel.FACE_ENCODER_9A, ProcessingUnit.CPU);

		// Resources close in reverse order, so both templates close before the matcher, encoder
		// and detector. A null template is allowed here because try-with-resources skips null
		// resources.
		try (FaceDetector detector = new FaceDetector(); FaceEncoder encoder = new FaceEncoder();
				FaceMatcher matcher = new FaceMatcher();
				FaceTemplate first = encodeLargestFace(detector, encoder, args[0]);
				FaceTemplate second = encodeLargestFace(detector, encoder, args[1])) {
			// Status 1 means at least one image held no face. encodeLargestFace has already
			// printed the face count for it.
			if (first == null || second == null)
				System.exit(1);
			int score = matcher.compareTemplates(first, second);
			int threshold = FaceMatcherThreshold.FMR10000.getValue();
			// The pair counts as a match only when the score reaches the FMR10000 threshold; equal
			// counts as a match.
			System.out.printf("match score %d against FMR10000 (%d): %s%n", score, threshold,
					score >= threshold ? "match" : "no match");
		}
	}

	/** Prints the faces found in the image file and returns the template of the largest, or null. */
	static FaceTemplate encodeLargestFace(FaceDetector detector, FaceEncoder encoder, String path) {
		// The image and the face list close on every return, including the null return. The
		// template is created before they close.
		try (Image image = Image.fromFile(path, PixelFormat.BGR_24_BITS);
				DetectedFaceList faces = detector.detectFaces(image)) {
			System.out.printf("%s: %d face(s) found%n", path, faces.getCount());
			// An image without faces gives null rather than an error.
			if (faces.getCount() == 0)
				return null;
			try (DetectedFace face = faces.getLargestFace()) {
				Rectangle box = face.getBounds();
				System.out.printf("  largest at (%d, %d), %d x %d%n", box.left, box.top, box.width, box.height);
				return encoder.createTemplate(image, face);
			}
		}
	}
}
