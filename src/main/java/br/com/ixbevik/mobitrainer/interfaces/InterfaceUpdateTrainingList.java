/*
 * Callback with one no-argument method that refreshes a training list.
 */
package br.com.ixbevik.mobitrainer.interfaces;

public interface InterfaceUpdateTrainingList {
    void updateTrainingList();
}
