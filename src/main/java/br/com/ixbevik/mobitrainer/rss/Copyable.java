/*
 * Declares creating a copy target, copying into a given target, and copying.
 */
package br.com.ixbevik.mobitrainer.rss;

public interface Copyable<T> {
   
   public T createForCopy();
   public void copyTo(T target);
   public T copy();
}
