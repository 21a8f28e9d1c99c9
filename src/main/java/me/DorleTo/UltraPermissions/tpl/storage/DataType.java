/*
 * Column types that a DataColumn can have, named as SQL types.
 */
package me.DorleTo.UltraPermissions.tpl.storage;

public enum DataType {

    INT, VARCHAR, TINYINT, BIGINT

}
