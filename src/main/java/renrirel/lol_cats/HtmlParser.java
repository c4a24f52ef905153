/*
 * Base parser holding shared state. parse returns imageLinks unchanged, and getImageLinks
 * delegates to parse, so subclasses override parse.
 */
package renrirel.lol_cats;

import java.util.ArrayList;
import java.util.List;

public class HtmlParser {
	protected List<String> nextPages = new ArrayList<String>();
	protected List<Integer> visitedPages = new ArrayList<Integer>();
	protected ArrayList<String> imageLinks = new ArrayList<String>();

	protected ArrayList<String> parse(){
		return imageLinks;
	}
	
	public ArrayList<String> getImageLinks(){
		return parse();
	}
	
}
