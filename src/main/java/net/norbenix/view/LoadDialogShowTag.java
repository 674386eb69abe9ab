package net.norbenix.view;

/**
 * @Description 显示tag文字的加载对话框（BaseAsyncTask用）
 */
public class LoadDialogShowTag extends LoadDialog {
}
