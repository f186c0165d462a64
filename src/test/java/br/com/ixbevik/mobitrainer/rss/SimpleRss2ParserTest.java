/*
 * Serves a fixed RSS 2.0 feed from the JDK's HttpServer on a free loopback port and parses it with
 * SimpleRss2Parser. The test expects the item whose link is not a URL to be dropped, the other two
 * to come newest first by pubDate, the link to be trimmed, and content:encoded to take precedence
 * over the description.
 */
package br.com.ixbevik.mobitrainer.rss;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleRss2ParserTest {

    /**
     * The feed has three items: an older one with a description only, one whose only field is an
     * invalid link, and a newer one whose link is padded with a newline and spaces and whose
     * content is in CDATA.
     */
    private static final String FEED = "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
            + "<channel><item><title>Antigo</title><link>http://blog.example/1</link><description>resumo 1</description>"
            + "<pubDate>Mon, 04 Mar 2013 10:00:00 -0300</pubDate></item>"
            + "<item><link>sem link</link></item>"
            + "<item><title>Novo</title><link>\n http://blog.example/2 </link><description>resumo 2</description>"
            + "<content:encoded><![CDATA[<p>texto</p>]]></content:encoded>"
            + "<pubDate>Tue, 05 Mar 2013 14:30:00 -0300</pubDate></item></channel></rss>";

    /**
     * Created by url() and stopped after each test.
     */
    private HttpServer server;

    private String url(String path) throws Exception {
        // Port 0 lets the system pick any free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            // A length of 0 means the body length is not known in advance and is sent in chunks.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(FEED.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // Only "/feed" has a handler, so any other path passed in is not served.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    @Test
    public void readsItemsNewestFirstSkippingThoseWithoutAValidLink() throws Exception {
        // Of the three items only two are expected, so the item without a valid link is dropped.
        List<RSSItem> items = new SimpleRss2Parser(RuntimeEnvironment.getApplication(), url("/feed"), false).parse();
        assertEquals(2, items.size());
        RSSItem novo = items.get(0);
        assertEquals("Novo", novo.getTitle());
        // The whitespace around the link has been removed.
        assertEquals("http://blog.example/2", novo.getLink());
        assertEquals("<p>texto</p>", novo.getContent());
        // The publication date is kept as the raw string from the feed.
        assertEquals("Tue, 05 Mar 2013 14:30:00 -0300", novo.getDate());
        // Without content:encoded the description is the content
        assertEquals("resumo 1", items.get(1).getContent());
    }
}
