/*
 * A single-method callback that receives one value of type T.
 */
package me.DorleTo.UltraPermissions.tpl;

public interface Callback<T> {

    void run(T t);

}
