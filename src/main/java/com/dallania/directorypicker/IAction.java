/*
 * A callback that takes one value of type T through Invoke.
 */
package com.dallania.directorypicker;

public interface IAction<T> {
    void Invoke(T t);
}
