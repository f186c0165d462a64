package br.com.ixbevik.mobitrainer.rss;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.utils.UtilBlog;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

/**
 * Reads the items of an RSS 2.0 feed: title, link, description, pubDate and content:encoded.
 * parseAsync stores them in the blog table and drives the blog's SwipeRefreshLayout spinner.
 */
public class SimpleRss2Parser implements FeedParser {

   private static final String TAG = "SimpleRss2Parser";
   private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";

   private final Context context;
   private final String feedUrl;
   private final boolean showRefreshing;

   public SimpleRss2Parser(Context context, String feedUrl, boolean showRefreshing) {
      this.context = context;
      this.feedUrl = feedUrl;
      this.showRefreshing = showRefreshing;
   }

   /**
    * Downloads and parses the feed on the calling thread, newest item first. Items without a valid
    * link are left out; any error gives an empty list.
    */
   @Override
   public List<RSSItem> parse() {
      List<RSSItem> items = new ArrayList<RSSItem>();
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection) new URL(feedUrl).openConnection();
         InputStream in = connection.getInputStream();
         XmlPullParser parser = Xml.newPullParser();
         // A null encoding lets the parser take it from the XML declaration, or fall back to its
         // default.
         parser.setInput(in, null);
         RSSItem item = null;
         for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // getName() is null for text and document events. The comparisons below call equals on
            // the literal so a null name does not throw.
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
               // Tags met before the first item, such as the channel's own title and link, are
               // ignored because item is still null. A new item tag starts a fresh item and drops
               // one that was never closed.
               if ("item".equals(name)) {
                  item = new RSSItem();
               } else if (item != null) {
                  // nextText() leaves the parser on the element's END_TAG, so the loop's next()
                  // moves on to what follows.
                  read(parser, item);
               }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
               // Sem content:encoded, o conteúdo é a própria descrição
               if (item.getContent().isEmpty()) item.setContent(item.getDescription());
               // Items whose link is not a well-formed URL are dropped, even when they have a
               // title.
               if (hasValidLink(item)) items.add(item);
               item = null;
            }
         }
         // The stream is closed only on success. On failure the connection is still released in
         // finally.
         in.close();
      } catch (Exception e) {
         UtilLog.LOGE(TAG, "Falha ao ler o feed " + feedUrl, e);
         // Any failure gives an empty list, never the items read so far.
         return new ArrayList<RSSItem>();
      } finally {
         if (connection != null) connection.disconnect();
      }
      // Collections.sort is stable, so items with equal dates keep their feed order.
      Collections.sort(items);
      return items;
   }

   private static void read(XmlPullParser parser, RSSItem item) throws Exception {
      String name = parser.getName();
      // Plain RSS elements report an empty namespace. content:encoded is matched by its namespace
      // URI, not by its prefix.
      if (parser.getNamespace().isEmpty()) {
         if ("title".equals(name)) item.setTitle(parser.nextText());
         else if ("link".equals(name)) item.setLink(parser.nextText());
         else if ("description".equals(name)) item.setDescription(parser.nextText());
         else if ("pubDate".equals(name)) item.setDate(parser.nextText());
      } else if (CONTENT_NS.equals(parser.getNamespace()) && "encoded".equals(name)) {
         // This overwrites any content set before, and it is later kept instead of the
         // description.
         item.setContent(parser.nextText());
      }
   }

   private static boolean hasValidLink(RSSItem item) {
      try {
         new URL(item.getLink());
         return true;
      } catch (MalformedURLException e) {
         return false;
      }
   }

   /**
    * Parses off the UI thread and replaces the blog table (UtilBlog keeps the old rows when
    * nothing was read); the spinner of R.id.swipe_container in root shows meanwhile if asked,
    * and stops at the end.
    */
   public void parseAsync(ViewGroup root) {
      // The view is looked up on the UI thread before the task starts, and the task captures it.
      final SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
      if (showRefreshing) setRefreshing(swipe, true);
      new AsyncTask<Void, Void, Void>() {
         @Override
         protected Void doInBackground(Void... params) {
            // Both the download and the table write run off the UI thread.
            UtilBlog.updateTable(context, parse());
            return null;
         }

         @Override
         protected void onPostExecute(Void result) {
            // The spinner is turned off even when showRefreshing was false. This also stops a
            // spinner started by the user's own swipe.
            setRefreshing(swipe, false);
         }
      }.execute();
   }

   /* via post, na ordem em que foi pedido, mesmo antes do primeiro layout */
   private static void setRefreshing(final SwipeRefreshLayout swipe, final boolean refreshing) {
      swipe.post(new Runnable() {
         @Override
         public void run() {
            swipe.setRefreshing(refreshing);
         }
      });
   }
}
