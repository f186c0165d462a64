/*
 * Drives the blog the way a trainee reaches it. openBlog logs in through Backend, taps the home's
 * blog button, obtains the BlogActivity through Backend.follow and waits until the list holds the
 * feed's three rows. The first test reads rows through the adapter, clicks one to open
 * ActivityBlogFeed, and checks the post's title, date, web content, base URL and the VIEW intent
 * of its link button. The second test gives Backend a post from the trainer and swipes to refresh.
 * It then points the feed at an address that fails and swipes again, checking that the stored
 * posts remain. Backend.reset runs before each test so state does not carry over between tests.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.ProviderBlog;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The trainer's blog, opened from the trainee's home: the feed's list, a post, and refreshing. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    @Test
    public void theListShowsTheFeedAndAPostShowsItsContentAndLink() {
        BlogActivity blog = openBlog();
        // The titles must appear in list order, and the no-feed label must be GONE while rows
        // exist.
        assertEquals("[Treino funcional em casa, Hidratação & desempenho, Como começar a treinar]", titles(blog));
        assertEquals(View.GONE, blog.findViewById(R.id.blog_sem_feed).getVisibility());
        // Position 1 is the second post, whose date and description are checked.
        View row = row(blog, 1);
        assertEquals("05/01/2025", text(row, R.id.blog_lbl_data));
        assertEquals("Quanto beber antes, durante e depois do treino.", text(row, R.id.blog_lbl_descricao));

        ListView list = blog.findViewById(R.id.blog_listview);
        // Clicking with position 1 and its item id makes the activity start the post's screen,
        // which the shadow records.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent opened = shadowOf(blog).getNextStartedActivity();
        // Building the post's activity from the recorded intent carries over its extras, as a real
        // launch would.
        ActivityBlogFeed post = Robolectric.buildActivity(ActivityBlogFeed.class, opened).setup().get();
        assertEquals("Hidratação & desempenho", ((TextView) post.findViewById(R.id.txt_feed_titulo)).getText().toString());
        assertEquals("05/01/2025", ((TextView) post.findViewById(R.id.txt_feed_data)).getText().toString());
        WebView web = post.findViewById(R.id.wbv_feed_conteudo);
        // The post's link is used as the base URL, and the loaded HTML must contain the post's
        // content.
        assertEquals("http://news-feed.example/blog/2", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Beba água ao longo do dia; <b>500 ml</b>"));

        // The link button must start an ACTION_VIEW intent for the same link.
        post.findViewById(R.id.btn_feed_link).performClick();
        Intent browser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news-feed.example/blog/2", browser.getDataString());
    }

    @Test
    public void aSwipeShowsThePostTheTrainerAddedAndAFeedThatFailsKeepsThePosts() {
        BlogActivity blog = openBlog();
        // Gives Backend a post for user 2 in section "blog" with a title, description and HTML
        // content.
        Backend.set("user", "2", "section", "blog", "title", "Alongamento", "description", "Depois do treino.",
                "content", "<p>Dez minutos.</p>");
        swipe(blog);
        // The new post must come first, ahead of the three feed items.
        Backend.waitFor("the new post", () -> titles(blog).startsWith("[Alongamento, Treino funcional"));
        assertEquals("Depois do treino.", text(row(blog, 0), R.id.blog_lbl_descricao));

        // Points the stored "BlogUrl" preference at another address, which the test expects to
        // fail on the next refresh.
        new SharedUtils(blog).saveStringToShared("BlogUrl", "http://news-feed.example/feed/1/nada");
        swipe(blog);
        // The stored count is 4: the three feed posts plus the trainer's post remain after the
        // failed refresh.
        try (Cursor stored = blog.getContentResolver().query(ProviderBlog.CONTENT_URI, null, null, null, null)) {
            assertEquals(4, stored.getCount());
        }
    }

    /** Logs the trainee in and opens the blog from the home's button, as the app does; waits for the feed's rows. */
    private static BlogActivity openBlog() {
        // Logs in with the test trainee's credentials and returns the home activity.
        MainActivity home = Backend.login("aluno@example.com", "aluno123");
        home.findViewById(R.id.btn_home_blog).performClick();
        // follow is given the home activity and the expected class and returns the BlogActivity.
        BlogActivity blog = Backend.follow(home, BlogActivity.class);
        // The feed loads in the background, so the test waits until the list reports three rows.
        Backend.waitFor("the feed", () -> ((ListView) blog.findViewById(R.id.blog_listview)).getCount() == 3);
        return blog;
    }

    /** A swipe as the gesture makes it: the spinner shows, the activity's listener runs; waits until the spinner stops. */
    private static void swipe(BlogActivity blog) {
        SwipeRefreshLayout swipe = blog.findViewById(R.id.swipe_container);
        // Setting the spinner first means the wait below can only end once the refresh has
        // finished and turned it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The wait ends when the refresh has turned the spinner off.
        Backend.waitFor("the refresh", () -> !swipe.isRefreshing());
    }

    private static String titles(BlogActivity blog) {
        ListView list = blog.findViewById(R.id.blog_listview);
        StringBuilder s = new StringBuilder("[");
        // Joins each row's title with ", " inside brackets, so the result reads like a List's
        // toString.
        for (int i = 0; i < list.getCount(); i++) s.append(i == 0 ? "" : ", ").append(text(row(blog, i), R.id.blog_lbl_titulo));
        return s.append("]").toString();
    }

    private static View row(BlogActivity blog, int position) {
        ListView list = blog.findViewById(R.id.blog_listview);
        // Passing a null convertView inflates a new row for any position, so rows can be read
        // without being on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        // Reads the text of the TextView with the given id inside the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
