package br.com.ixbevik.mobitrainer.objects;

/**
 * A super series (circuit) of the trainer's library (table Superserie); it holds the same fields
 * as a ready serie.
 */
public class ManagerSuperserie extends ManagerSerie {
}
