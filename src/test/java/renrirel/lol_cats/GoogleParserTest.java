/*
 * Checks GoogleParser against a StandInServer whose search page lists the four shipped pictures;
 * the lol_cats.search property points the parser at that page for the whole class.
 */
package renrirel.lol_cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

public class GoogleParserTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(new File("src/test/resources/pictures"));
		System.setProperty("lol_cats.search", server.searchTemplate());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void linksAreThePictureAddressesTakenOutOfTheResultLinks() {
		// The server links each picture as /imgres?imgurl=<address>&imgrefurl=x, and the parser
		// keeps only the address.
		String pictures = "http://127.0.0.1:" + server.port() + "/pictures/";

		assertEquals(Arrays.asList(pictures + "cat0.png", pictures + "cat1.png", pictures + "cat2.png", pictures + "cat3.png"),
				new GoogleParser().getImageLinks());
	}

	@Test
	public void resultLinksWithoutAnAmpersandOrThePictureParameter() {
		GoogleParser parser = new GoogleParser();

		assertEquals("http://a.example/cat.png", ReflectionHelpers.callInstanceMethod(parser, "cleanImageLink", ClassParameter.from(String.class, "/imgres?imgurl=http://a.example/cat.png")));
		// A link without the imgurl parameter, such as "#", yields null.
		assertNull(ReflectionHelpers.callInstanceMethod(parser, "cleanImageLink", ClassParameter.from(String.class, "#")));
	}

	@Test
	public void pageWithoutTheResultsTableGivesNoLinks() {
		System.setProperty("lol_cats.search", "http://127.0.0.1:" + server.port() + "/content/?q=--query--");
		try {
			assertEquals(Collections.emptyList(), new GoogleParser().getImageLinks());
		} finally {
			// Restored so that the later tests keep reading the search page.
			System.setProperty("lol_cats.search", server.searchTemplate());
		}
	}

	@Test
	public void pageNumbersDoNotRepeatUntilAllThirtyAreUsed() {
		GoogleParser parser = new GoogleParser();
		// visitedPages is read directly: after 30 calls it holds 30 distinct page numbers, and the
		// 31st call clears it and records one new page.
		for (int i = 0; i < 30; i++) {
			parser.getImageLinks();
		}
		assertEquals(30, new HashSet<Integer>(parser.visitedPages).size());

		parser.getImageLinks();
		assertEquals(1, parser.visitedPages.size());
	}
}
