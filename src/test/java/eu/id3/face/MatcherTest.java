/*
 * Checks FaceMatcher on collections: pooling the scores of every reference/probe pair into one
 * number, and searching a FaceTemplateDict for the ids that score best against a probe. Expected
 * values are rebuilt from pairwise TemplateTest.score calls, so the tests pin how the matcher
 * combines those scores rather than any score's absolute value.
 */
package eu.id3.face;

import static eu.id3.face.TemplateTest.encode;
import static eu.id3.face.TestFaces.errorCode;
import static eu.id3.face.TemplateTest.score;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MatcherTest {

	@BeforeAll
	static void models() {
		TemplateTest.models();
	}

	@Test
	void listsPoolTheScoresOfEveryPair() {
		FaceTemplate probe = encode(150, 140, 150, 0.4);
		FaceTemplate same = encode(200, 150, 120, 0.4), other = encode(200, 150, 120, 0.55);
		try (FaceMatcher matcher = new FaceMatcher(); FaceTemplateList refs = new FaceTemplateList();
				FaceTemplateList probes = new FaceTemplateList()) {
			refs.add(same);
			refs.add(other);
			probes.add(probe);
			// One probe and two references make two pairs, so the pooled score is built from s1
			// and s2.
			int s1 = score(same, probe), s2 = score(other, probe);
			assertEquals(Math.max(s1, s2), matcher.compareTemplateLists(refs, probes, PoolingMethod.MAXIMUM));
			// The average uses integer division, e.g. 6000 and 3001 pool to 4500.
			assertEquals((s1 + s2) / 2, matcher.compareTemplateLists(refs, probes, PoolingMethod.AVERAGE));
			probes.clear();
			// An empty probe list leaves no pair to pool and is refused.
			assertEquals(FaceError.INVALID_PARAMETER.getValue(),
					errorCode(() -> matcher.compareTemplateLists(refs, probes, PoolingMethod.AVERAGE)));
		}
	}

	@Test
	void searchKeepsTheBestCandidatesBestFirst() {
		try (FaceMatcher matcher = new FaceMatcher(); FaceTemplateDict dict = new FaceTemplateDict();
				FaceCandidateList candidates = new FaceCandidateList()) {
			dict.add("far", encode(200, 150, 120, 0.55));
			dict.add("near", encode(200, 150, 120, 0.45));
			dict.add("same", encode(200, 150, 120, 0.4));
			dict.add("other", encode(200, 150, 120, 0.3));
			FaceTemplate probe = encode(160, 140, 140, 0.4);
			// Of the four entries only the two best are kept, best first, and the top score equals
			// the pairwise score.
			matcher.searchTemplate(dict, probe, 2, candidates);
			assertEquals(2, candidates.getCount());
			assertEquals("same", candidates.get(0).getId());
			assertEquals("near", candidates.get(1).getId());
			assertEquals(score(dict.get("same"), probe), candidates.get(0).getScore());
			// Asking for 10 of 4 entries returns all 4. The same list is filled again, its count
			// going from 2 to 4, in non-increasing score order.
			matcher.searchTemplate(dict, probe, 10, candidates);
			assertEquals(4, candidates.getCount());
			for (int i = 1; i < 4; i++)
				assertTrue(candidates.get(i - 1).getScore() >= candidates.get(i).getScore());

			FaceCandidateList copy = candidates.clone();
			// The clone is separate: removing its first entry leaves candidates.get(0) as "same",
			// and appending that entry puts it last, at index 3.
			copy.removeAt(0);
			copy.add(candidates.get(0));
			assertEquals("same", copy.get(3).getId());
			// With 4 entries index 4 is out of range.
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> copy.get(4)));
			// A maximum of 0 candidates is refused.
			assertEquals(FaceError.INVALID_PARAMETER.getValue(), errorCode(() -> matcher.searchTemplate(dict, probe, 0, copy)));
		}
	}
}
