package br.com.ixbevik.mobitrainer.rss;

import java.util.List;

/**
 * FeedParser is a simple interface that must be implemented to provide
 * a new Feed parser.  
 */
public interface FeedParser {
   /**
    * Returns the items read from the feed.
    */
   public List<RSSItem> parse();
}
