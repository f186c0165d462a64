/*
 * Shows one blog post from its extras: the title as parsed HTML, the date as given, the body
 * wrapped in a styled HTML page inside a WebView, and a button that opens the post's link in
 * another app. When the design table has at least one row, its first row styles the screen and,
 * later, the up arrow; otherwise the layout's defaults stay.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

/**
 * One blog post, from the extras "feed_titulo", "feed_data", "feed_conteudo" (HTML) and
 * "feed_link", each of which may be missing.
 */
public class ActivityBlogFeed extends AppCompatActivity {

    /**
     * First row of the design table, or null when the table is empty; onCreateOptionsMenu reads
     * it, so null means the up arrow is left unstyled.
     */
    private Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TableDesign mTableDesign = new TableDesign(this);
        // Runs before setContentView, and passes "Blog" as the title together with the design.
        if (mTableDesign.getDesignCount() > 0) {
            design = mTableDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true, "Blog");
        }
        setContentView(R.layout.activity_blog_feed);

        Intent intent = getIntent();
        String titulo = intent.getStringExtra("feed_titulo");
        String conteudo = intent.getStringExtra("feed_conteudo");
        final String link = intent.getStringExtra("feed_link");

        ((TextView) findViewById(R.id.txt_feed_titulo)).setText(Html.fromHtml(titulo == null ? "" : titulo));
        ((TextView) findViewById(R.id.txt_feed_data)).setText(intent.getStringExtra("feed_data"));

        // Example: with conteudo "<p>Oi</p>" the page becomes <html><body
        // style='text-align:justify;color:rgba(…);font-size:16px;margin: 5px 8px 0px
        // 8px;'><p>Oi</p></body></html>. The string from DesignUtils.getTextColor fills the
        // rgba(...) slot, and a missing extra gives an empty body.
        String webContent = String.format(
                "<html>" +
                "<body style='" +
                "text-align:justify;" +
                "color:rgba(%s);" +
                "font-size:%dpx;" +
                "margin: 5px 8px 0px 8px;" +
                "'>" +
                "%s" +
                "</body>" +
                "</html>",
                DesignUtils.getTextColor(getResources().getColor(R.color.gray)),
                16,
                conteudo == null ? "" : conteudo);

        WebView webConteudo = (WebView) findViewById(R.id.wbv_feed_conteudo);
        // The post's link is the base URL, so relative links and images in the content resolve
        // against it.
        webConteudo.loadDataWithBaseURL(link, webContent, "text/html", "utf-8", null);
        // Transparent, so the activity's own background shows behind the text.
        webConteudo.setBackgroundColor(Color.TRANSPARENT);
        webConteudo.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        View btnLink = findViewById(R.id.btn_feed_link);
        // With a null or empty link the button is removed from the layout (GONE), since there is
        // nothing to open.
        if (link == null || link.length() == 0) {
            btnLink.setVisibility(View.GONE);
        } else {
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the URL to whichever app handles it, such as a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        }
    }

    /**
     * No items are inflated; the method only styles the up arrow, and only when a design was
     * loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (design != null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
