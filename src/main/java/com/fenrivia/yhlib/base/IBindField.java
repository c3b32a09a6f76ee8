/*
 * Implementers supply a Hashtable mapping string keys to integer values through getFieldMap.
 */
package com.fenrivia.yhlib.base;

import java.util.Hashtable;

public interface IBindField {
    /**
     * @description 绑定视图
     */
    Hashtable<String, Integer> getFieldMap();
}
