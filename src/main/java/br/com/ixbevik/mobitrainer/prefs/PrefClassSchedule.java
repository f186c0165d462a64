package br.com.ixbevik.mobitrainer.prefs;

/**
 * Holds only the preference key name for the class schedule feature.
 */
public class PrefClassSchedule {

	/**
	 * Determinar se o aluno possui grade de aulas.
	 */
	public static final String CLASSSCHEDULE_HAS = "ClassScheduleHas";

}
