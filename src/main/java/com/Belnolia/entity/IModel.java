/*
 * Contract for disposable models, with a generic success/failure callback.
 */
package com.Belnolia.entity;

public interface IModel {
	public void dispose();

	public interface ResultListener<T, K> {
		public void onSucceed(T result);

		public void onFailed(K message);
	}
}
