/*
 * Declares the schema of the FeedBlog table, a key and five text columns; the class holds only
 * names and the CREATE statement, with no read or write methods.
 */
package br.com.ixbevik.mobitrainer.database;

public class TableFeedBlog {


	public static final String TABLE_FEEDBLOG = "FeedBlog";

	private static final String KEY_ID = "_id";
	private static final String KEY_DATA = "blog_data";
	private static final String KEY_TITULO = "blog_titulo";
	private static final String KEY_DESCRICAO = "blog_descricao";
	private static final String KEY_CONTEUDO = "blog_conteudo";
	private static final String KEY_LINK = "blog_link";


	/**
	 * Public so it can be executed outside this class; every column except the AUTOINCREMENT key
	 * is nullable TEXT.
	 */
	public static final String CREATE_TABLE_FEEDBLOG = 

			"CREATE TABLE " +
					TABLE_FEEDBLOG +
					"( " +
					KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_DATA + " TEXT, " +
					KEY_TITULO + " TEXT, " +
					KEY_DESCRICAO + " TEXT, " +
					KEY_CONTEUDO + " TEXT, " +
					KEY_LINK + " TEXT " +
					")";

}
