/*
 * A unit of work that takes loose arguments and returns a typed result.
 */
package com.briletor.platform.common;

public interface ICommand<T>{
	T run(Object ... params);
}
