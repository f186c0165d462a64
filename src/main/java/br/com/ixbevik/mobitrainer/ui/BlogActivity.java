/*
 * Shows blog entries stored behind ProviderBlog in a list and starts an RSS fetch that fills that
 * store. onCreate sets up the adapter with no cursor, starts the loader and launches
 * SimpleRss2Parser. onLoadFinished then gives the adapter its cursor and toggles the empty view. A
 * swipe or the sync menu item calls refreshBlog, which restarts the loader and runs the parser
 * again. refreshBlog depends on mLoaderManager, mLoaderCallback and viewGroup, so it must not run
 * before onCreate has finished. Tapping a row opens ActivityBlogFeed with that row's title, date,
 * content and link.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.AdapterBlog;
import br.com.ixbevik.mobitrainer.database.ProviderBlog;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.rss.SimpleRss2Parser;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class BlogActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

	private SwipeRefreshLayout lyt_Swipe;
	
	private ListView mListView;

	private Context mContext;

	 private static final String TAG = "BlogActivity";

	 /**
	  * Both binding arrays are empty, so the base SimpleCursorAdapter is given no column-to-view
	  * pairs.
	  */
	 private static final String[] UI_BINDING_FROM = new String[] {

	};

	 private static final int[] UI_BINDING_TO = new int[] {

	};

	 /**
	  * Holds the first design row, or stays null when the design table is empty;
	  * onCreateOptionsMenu checks this before styling the up indicator.
	  */
	 private Design design;

	/**
	 * Captured once in onCreate and reused by refreshBlog as the view handed to parseAsync.
	 */
	private ViewGroup viewGroup;

	private SimpleCursorAdapter mAdapter;

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback;

	private LinearLayout mSemFeeds;

	private LoaderManager mLoaderManager;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TableDesign tbDesign = new TableDesign(this);
		
		// Design is applied only when at least one row exists; with an empty table the screen
		// keeps its default look.
		if(tbDesign.getDesignCount() > 0) {
			design = tbDesign.getAllDesign().get(0);
			DesignUtils.applyDesign(this, tbDesign.getAllDesign().get(0), true, "Blog");
		}

		mContext = this;
		
		setContentView(R.layout.fragment_blog);
		
		mListView = (ListView) findViewById(R.id.blog_listview);
		
		mSemFeeds = (LinearLayout) findViewById(R.id.blog_sem_feed);

		// Referencia
		lyt_Swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		// The adapter starts with a null cursor; rows appear only after onLoadFinished swaps in
		// the loader's cursor.
		mAdapter = new AdapterBlog(this, R.layout.list_item_blog, null, UI_BINDING_FROM, UI_BINDING_TO,
				0);

		mListView.setAdapter(mAdapter);

		mLoaderCallback = this;

		mLoaderManager = getSupportLoaderManager();
		// initLoader reuses an existing loader with this id if there is one, and otherwise calls
		// onCreateLoader.
		mLoaderManager.initLoader(Config.LOADER_ID_BLOG, null, mLoaderCallback);
		
		SharedUtils sp = new SharedUtils(BlogActivity.this);
		String url = "";
		// The stored URL is used only when "BlogHas" is 1 and "BlogUrl" is non-empty. For example,
		// BlogHas 1 with an empty BlogUrl falls back to the default feed.
		if(sp.getIntFromShared("BlogHas") == 1 && !"".equals(sp.getStringFromShared("BlogUrl", ""))) {
			url = sp.getStringFromShared("BlogUrl", "");
		} else {
			url = "http://news-feed.example/feed";
		}
		
		UtilLog.LOGD(TAG, "BLOG URL: " + url);
		
		SimpleRss2Parser parser       = null;
		
		// The initial fetch passes true for the parser's flag, as the sync menu item does; a swipe
		// refresh passes false.
		parser = new SimpleRss2Parser(mContext,url, true);
		
		 // The first child of android.R.id.content is the root view inflated from fragment_blog.
		 viewGroup = (ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
	   parser.parseAsync(viewGroup);
	   
	   mListView.setOnItemClickListener(this);
	   
	// Controle do evento
	   mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

		   @Override
		   public void onScrollStateChanged(AbsListView view, int scrollState) {

		   }

		   @Override
		   public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			   // The swipe gesture is enabled only while the first visible child's top is at or
			   // below the list's top edge. For example, a top of -40 after scrolling disables it,
			   // so a downward drag scrolls the list instead of refreshing.
			   int topRowVerticalPosition = (mListView == null || mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
			   lyt_Swipe.setEnabled(topRowVerticalPosition >= 0);
		   }
	   });


	   // Click para fazer o refresh
	   lyt_Swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		   @Override
		   public void onRefresh() {
			   refreshBlog(false);
		   }
	   });
	   lyt_Swipe.setSoundEffectsEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		UtilLog.LOGD(TAG, "Passou por onPause()");
	}
	

	/**
	 * Restarting the loader re-queries ProviderBlog at once. The URL choice and parser launch then
	 * repeat the steps from onCreate, with the caller's flag passed through.
	 */
	public void refreshBlog(boolean isShowArrowsNotification) {
		// Força atualizar a lista
		mLoaderManager.restartLoader(Config.LOADER_ID_BLOG, null,
				mLoaderCallback);
		
		SharedUtils sp = new SharedUtils(BlogActivity.this);
		String url = "";
		if(sp.getIntFromShared("BlogHas") == 1 && !"".equals(sp.getStringFromShared("BlogUrl", ""))) {
			url = sp.getStringFromShared("BlogUrl", "");
		} else {
			url = "http://news-feed.example/feed";
		}
		
		UtilLog.LOGD(TAG, "BLOG URL: " + url);
		
		SimpleRss2Parser parser       = null;
		
		parser = new SimpleRss2Parser(mContext,url,isShowArrowsNotification);
		
		parser.parseAsync(viewGroup);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

		Log.i(TAG, "onCreateLoader");

		Uri uri = null;

		CursorLoader cursorLoader = null;

		uri = ProviderBlog.CONTENT_URI;

		// Null projection, selection and sort order request every column and every row in the
		// provider's default order.
		cursorLoader = new CursorLoader(this, uri, null, null, null,
				null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		Log.i(TAG, "onLoadFinished");

		int loaderId = loader.getId();

		switch (loaderId) {
			case Config.LOADER_ID_BLOG:
				mAdapter.swapCursor(cursor);
				// An empty cursor shows the no-feeds layout; any rows hide it again.
				if (cursor.getCount() <= 0) {
					mSemFeeds.setVisibility(View.VISIBLE);
				} else {
					mSemFeeds.setVisibility(View.GONE);
				}
			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the old cursor when the loader resets.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.i(TAG, "onItemClick position: " + position);

		// A cursor adapter's getItem returns its cursor moved to the clicked position, so the
		// columns below are read from that row by name.
		Cursor cursor = (Cursor) mAdapter.getItem(position);

		if (cursor != null && cursor.getCount() > 0) {
			String titulo = cursor.getString(cursor
					.getColumnIndex("blog_titulo"));
			String data = cursor.getString(cursor
					.getColumnIndex("blog_data"));
			String conteudo = cursor.getString(cursor
					.getColumnIndex("blog_conteudo"));
			String link = cursor.getString(cursor
					.getColumnIndex("blog_link"));

			Intent intent = new Intent(this, ActivityBlogFeed.class);

			Bundle bundle = new Bundle();
			// The four column values are forwarded under "feed_" keys for the detail screen.
			bundle.putString("feed_titulo", titulo);
			bundle.putString("feed_data", data);
			bundle.putString("feed_conteudo", conteudo);
			bundle.putString("feed_link", link);

			intent.putExtras(bundle);

			startActivity(intent);

		} else {
			Log.e(TAG, "Cursor null");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.menu_sync, menu);

		if(design != null) {
			// The up indicator is restyled only when a design row was loaded in onCreate.
			DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {

		case android.R.id.home:
			// Home closes the screen and sync forces a refresh; both still fall through to the
			// superclass call.
			finish();
			break;
		case R.id.action_sync:
			refreshBlog(true);
			break;  

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}


}
