package br.com.ixbevik.mobitrainer.prefs;

/**
 * Key names stored in the preference file named by LIB_NAME; changing a string orphans values
 * already saved under it.
 */
public class PrefTrainer {

	/**
	 * Nome do arquivo de preferências.
	 */
	public static final String LIB_NAME = "PrefAdmin";

	// -------------------------------------------
	// - Preferências referente ao atleta/aluno
	/**
	 * E-mail do aluno.
	 */
	public static final String LOGIN = "Login";

	/**
	 * Nível do aluno.
	 */
	public static final String LEVEL = "Level";

	/**
	 * ID do aluno no servidor.
	 */
	public static final String USER_SERVER_ID = "UserServerId";

	/**
	 * The mixed case in the key string must stay as is, or values saved under it can no longer be
	 * found.
	 */
	public static final String USER_TRAINER_ID = "UserTRainerId";

	// -------------------------------------------
	// - Preferências referente ao treinador
	/**
	 * ID do treinador no servidor.
	 */
	public static final String ADMIN_ID = "AdminId";

	/**
	 * Lista das primeiras fotos de cada exercícios.
	 */
	public static final String FEATURED_IMAGES = "featuredImages";

	/**
	 * Determinando se está atualizando os treinos.
	 */
	public static final String ISUPDATING = "isUpdating";

	// -------------------------------------------
	// - Preferências antigas.
	/**
	 * API key antiga.
	 */
	public static final String OLD_API_KEY = "oldUser_apiKey";

}
