package br.com.ixbevik.mobitrainer.interfaces;

/**
 * Callback contract for screens that edit the exercises of a training step; stepID selects the
 * step being changed.
 */
public interface InterfaceManagerExercise {
    /**
     * Atualiza o valor de intensidade e descanso do treino
     * @param stepID passo do exercicio
     * @param execution pode ser valor de tempo, reps ou carga
     */
    void updExecutionExercise(int stepID, String execution);

    /**
     * Remove um exercicio da lista dor exercicos de um passo
     * @param stepID passo do exercicio
     */
    void removeExercise(int stepID);
}
