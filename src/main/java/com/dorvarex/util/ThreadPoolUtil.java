/*
 * Shared executor with a single worker thread, so submitted tasks run one at a time in submission
 * order.
 */
package com.dorvarex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

	public static ExecutorService executorService = Executors.newFixedThreadPool(1) ;
}
