package br.com.ixbevik.mobitrainer.prefs;

/**
 * Holds only the preference key for the last training sync date.
 */
public class PrefTraining {

	/**
	 * Data que foi feito a sincronização dos treinos.
	 */
	public static final String TRAINING_LAST_UPDATE = "TrainingLastUpdate";

}
