package br.com.ixbevik.mobitrainer.rss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One item of an RSS 2.0 feed. Every getter returns "" rather than null: the blog table and its
 * adapter use the values as they are. Items sort newest first.
 */
public class RSSItem implements Comparable<RSSItem>, Copyable<RSSItem> {

   private String title = "";
   private String link = "";
   private String description = "";
   private String content = "";
   private String date = "";

   public String getTitle() {
      return title;
   }

   /**
    * Each setter trims its value and throws NullPointerException on null, so the fields are never
    * null and the getters never return null. The same holds for the other setters.
    */
   public void setTitle(String title) {
      this.title = title.trim();
   }

   public String getLink() {
      return link;
   }

   public void setLink(String link) {
      this.link = link.trim();
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description.trim();
   }

   public String getContent() {
      return content;
   }

   public void setContent(String content) {
      this.content = content.trim();
   }

   /** The pubDate as the feed gives it, e.g. "Tue, 05 Mar 2013 14:30:00 -0300". */
   public String getDate() {
      return date;
   }

   public void setDate(String date) {
      this.date = date.trim();
   }

   @Override
   public int compareTo(RSSItem another) {
      // The arguments are reversed so that the newest item comes first. Undated or unparsable
      // items have time 0 and so sort last. Long.compare cannot overflow the way subtracting two
      // millisecond values can.
      return Long.compare(another.time(), time());
   }

   /* data em milissegundos; 0 se não for uma data RFC 822 */
   private long time() {
      try {
         // Locale.ENGLISH lets day and month names such as "Tue" and "Mar" parse on any device
         // language. The formatter is made fresh on each call because SimpleDateFormat instances
         // are not thread-safe.
         return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(date).getTime();
      } catch (ParseException e) {
         return 0;
      }
   }

   @Override
   public RSSItem createForCopy() {
      return new RSSItem();
   }

   @Override
   public void copyTo(RSSItem target) {
      // The fields are assigned directly, not through the setters. The values were already trimmed
      // when they were set.
      target.title = title;
      target.link = link;
      target.description = description;
      target.content = content;
      target.date = date;
   }

   @Override
   public RSSItem copy() {
      RSSItem copy = createForCopy();
      copyTo(copy);
      return copy;
   }
}
