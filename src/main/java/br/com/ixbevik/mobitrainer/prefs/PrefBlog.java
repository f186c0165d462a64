package br.com.ixbevik.mobitrainer.prefs;

/**
 * Holds only the preference key names for the blog feature; the values are looked up elsewhere.
 */
public class PrefBlog {

	/**
	 * Determinar se o aluno possui o blog.
	 */
	public static final String BLOG_HAS = "BlogHas";

	/**
	 * URL do blog.
	 */
	public static final String BLOG_URL = "BlogUrl";

}
