/*
 * Callback with one no-argument method that refreshes a trainee list.
 */
package br.com.ixbevik.mobitrainer.interfaces;

public interface InterfaceUpdateTraineeList {
    void updateTraineeList();
}
