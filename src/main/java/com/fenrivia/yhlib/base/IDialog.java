package com.fenrivia.yhlib.base;

/**
 * Implemented by objects that show a dialog and return its int ID.
 */
public interface IDialog {
    /**
     * @description 显示对话框, 返回对话框ID
     */
    int showDialog();
}
