package br.com.ixbevik.mobitrainer.prefs;

/**
 * Key names for the timer state, kept so the timer can be read back from preferences.
 */
public class PrefTimer {

	/**
	 * Valor do timer.
	 */
	public static final String TIMER_TEMPO = "timer_tempo";

	/**
	 * Valor do value do timer.
	 */
	public static final String TIMER_VALUE = "timer_value";

	/**
	 * Status do timer.
	 */
	public static final String TIMER_STATUS = "timer_status";

}
