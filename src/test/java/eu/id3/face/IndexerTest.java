/*
 * Checks FaceIndexer, a store of templates under unique string ids with a maximum count, covering
 * its search, its save and reload, and its error codes. One indexer is filled, resized, searched,
 * saved, reloaded and then has an entry deleted, each step relying on the entries the earlier ones
 * left. The templates come from TemplateTest.encode drawings that differ in their parameters, so
 * their match scores against the probe have a known order.
 */
package eu.id3.face;

import static eu.id3.face.TemplateTest.encode;
import static eu.id3.face.TestFaces.errorCode;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexerTest {

	/**
	 * The encoder models are loaded once, through TemplateTest, before any test runs.
	 */
	@BeforeAll
	static void models() {
		TemplateTest.models();
	}

	@Test
	void indexerHoldsBoundedUniqueIdsAndSearchesBestFirst(@TempDir Path dir) throws Exception {
		FaceTemplate same = encode(200, 150, 120, 0.4), near = encode(200, 150, 120, 0.45);
		FaceTemplate probe = encode(160, 140, 140, 0.4);
		// Capacity 2, and only V9A templates are accepted.
		try (FaceIndexer indexer = FaceIndexer.create(2, FaceTemplateFormat.V9A)) {
			indexer.addTemplate(near, "near");
			// A second "near" is refused even with another template; the first entry stays.
			assertEquals(FaceError.INDEXER_ID_ALREADY_EXISTS.getValue(), errorCode(() -> indexer.addTemplate(same, "near")));
			indexer.addTemplate(same, "same");
			// Two entries fill the capacity of 2.
			assertEquals(FaceError.INDEXER_FULL.getValue(), errorCode(() -> indexer.addTemplate(probe, "probe")));
			// Raising the maximum to 3 makes room for one more entry.
			indexer.resize(3);
			indexer.addTemplate(encode(200, 150, 120, 0.55), "far");
			FaceTemplate v9b = encode(TemplateTest.drawing(200, 150, 120, 0.4), FaceModel.FACE_ENCODER_9B);
			// A template from the 9B encoder doesn't fit this V9A indexer and is refused, so the
			// count stays at 3.
			assertEquals(FaceError.INDEXER_INVALID_TEMPLATE_DATA.getValue(), errorCode(() -> indexer.addTemplate(v9b, "v9b")));
			assertEquals(3, indexer.getTemplateCount());
			assertEquals(3, indexer.getMaximumTemplateCount());

			// Of the three entries only the two best are returned, best first.
			FaceCandidateList found = indexer.searchTemplate(probe, 2);
			assertEquals(2, found.getCount());
			assertEquals("same", found.get(0).getId());
			assertEquals("near", found.get(1).getId());

			String file = dir.resolve("index.bin").toString();
			indexer.toFile(file);
			try (FaceIndexer loaded = FaceIndexer.fromFile(file)) {
				assertEquals(FaceTemplateFormat.V9A, loaded.getFormat());
				assertEquals(3, loaded.getTemplateCount());
				// The template reloaded from the file scores the maximum 10000 against the one
				// that was added.
				assertEquals(10000, TemplateTest.score(same, loaded.getTemplate("same")));
				assertEquals("same", loaded.searchTemplate(probe, 1).get(0).getId());
			}
			byte[] bytes = Files.readAllBytes(Path.of(file));
			// Dropping just the last byte is enough to make the file unreadable as an index.
			Files.write(dir.resolve("cut.bin"), Arrays.copyOf(bytes, bytes.length - 1));
			assertEquals(FaceError.INDEXER_INVALID_INDEX_FILE.getValue(),
					errorCode(() -> FaceIndexer.fromFile(dir.resolve("cut.bin").toString())));

			indexer.deleteTemplate("same");
			assertEquals(2, indexer.getTemplateCount());
			// After deletion the id is gone for both lookup and a second delete.
			assertEquals(FaceError.INDEXER_ID_NOT_FOUND.getValue(), errorCode(() -> indexer.getTemplate("same")));
			assertEquals(FaceError.INDEXER_ID_NOT_FOUND.getValue(), errorCode(() -> indexer.deleteTemplate("same")));
		}
	}
}
