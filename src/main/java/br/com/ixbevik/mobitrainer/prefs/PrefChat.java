package br.com.ixbevik.mobitrainer.prefs;

/**
 * Holds only the preference key name for the chat feature.
 */
public class PrefChat {

	/**
	 * Determina se o aluno possui chat.
	 */
	public static final String CHAT_HAS = "ChatHas";

}
