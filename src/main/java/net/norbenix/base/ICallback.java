/*
 * A single-method callback whose execute returns an Object result.
 */
package net.norbenix.base;

public interface ICallback {
	/**
	 * 回调接口
	 */
	public abstract Object execute();
}
