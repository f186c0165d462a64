/*
 * Names the FeedBlog table and its columns as constants, so database code uses one shared
 * spelling. The key column is named _id, and there are columns for title, link, content, date and
 * description.
 */
package br.com.ixbevik.mobitrainer.database;

public class BlogDBAdapter {

	public static final String BLOG_FEED_ID = "_id";
	public static final String BLOG_FEED_TITULO = "blog_titulo";
	public static final String BLOG_FEED_LINK = "blog_link";
	public static final String BLOG_FEED_CONTEUDO = "blog_conteudo";
	public static final String BLOG_FEED_DATA = "blog_data";
	public static final String BLOG_FEED_DESCRICAO = "blog_descricao";
	
	public static final String TABLE = "FeedBlog";
	
	protected static final String TAG = "ArquivoDBAdapter";

}
