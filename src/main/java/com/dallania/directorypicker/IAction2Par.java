/*
 * A callback that takes two values, of types T1 and T2, through Invoke.
 */
package com.dallania.directorypicker;

public interface IAction2Par<T1, T2> {
    void Invoke(T1 a, T2 b);
}
