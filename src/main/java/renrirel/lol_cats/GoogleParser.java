package renrirel.lol_cats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoogleParser extends HtmlParser{
	/**
	 * Kept across calls so page picks continue one random sequence.
	 */
	protected Random pageRandomGenerator = null;

	public GoogleParser(){
		super();
		pageRandomGenerator = new Random();
	}
	
	public ArrayList<String> parse(){
		// The list is cleared and refilled on every call, and the same list object is returned
		// each time. Earlier results therefore change too.
		imageLinks.clear();
		
		// Only IOException is caught here; on such a failure, or on a page without the results
		// table, the returned list is empty.
		try {
			Document doc = Jsoup.connect(getNextImageSource()).get();
			Elements divs = doc.getElementsByClass("images_table");
			Elements elementsLinks = divs.isEmpty() ? new Elements() : divs.first().getElementsByTag("a");
			
			for(Element e : elementsLinks){
				String link = e.attr("href");
				String cleanLink = cleanImageLink(link);
				
				if (cleanLink != null) imageLinks.add(cleanLink);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return imageLinks;		
	}

	/**
	 * Constructs source URL for getting Google image results
	 */
	private String getNextImageSource() {
		return getRandomQueryUrl() + "&start=" + getNewRandomPageIndex();
	}
	
	/**
	 * Returns 0, 20, 40, 60, ... etc
	 * The function makes sure that a certain page number does not repeat
	 * until all 30 pages have been visited
	 */
	private int getNewRandomPageIndex() {
		// The page number is from 0 to 29 and the offset is 20 times it, e.g. 7 gives start=140.
		int randomPageNumber = pageRandomGenerator.nextInt(30);
		// Resetting after all 30 pages have been used guarantees that the loop below finds an
		// unused number.
		if (visitedPages.size() == 30) {
			visitedPages.clear(); // new values can be visited
		}
		while(visitedPages.contains(randomPageNumber)) { // find new unique value
			randomPageNumber = pageRandomGenerator.nextInt(30);
		}
		
		visitedPages.add(randomPageNumber);
		
		return randomPageNumber*20;
	}
	
	/**
	 * Google Image search provides us with redirection links
	 * per Image link. what we would need to do here, is to extract the 
	 * real image link the google search redirects us to
	 */
	private String cleanImageLink(String rawLink) {
		// This takes the text after "?imgurl=" up to the next "&", or to the end. For
		// "...?imgurl=X&..." it returns X; a link without "?imgurl=" gives null.
		if (!rawLink.contains("?imgurl=")) return null;
		int startIndex = rawLink.indexOf("?imgurl=") + "?imgurl=".length();
		int endIndex = rawLink.indexOf("&", startIndex);

		return endIndex < 0 ? rawLink.substring(startIndex) : rawLink.substring(startIndex, endIndex);
	}
	
	private String getRandomQueryUrl() {
		Random whichQueryGenerator = new Random();
		String searchFilter = "[lol+cats]";
		// The search filter may be a comma-separated list, and one entry is picked at random. The
		// brackets stay in the query as written.
		String[] filters = searchFilter.split(",");

		String strGoogleImageSearchTemplate = System.getProperty("lol_cats.search", "https://www.google.com/search?q=--query--&hl=en&sout=1&biw=1920&bih=894&site=imghp&tbm=isch&tbs=isz:m");

		// choose randomly which filter to use
		searchFilter = filters[whichQueryGenerator.nextInt(filters.length)];
		strGoogleImageSearchTemplate = strGoogleImageSearchTemplate.replace("--query--", searchFilter);

		return strGoogleImageSearchTemplate;
	}
}
