/*
 * Lazily created singleton that owns one fixed pool of five threads; every addTask call shares it,
 * so at most five requests run at once and the rest wait in the pool's queue.
 */
package com.calvilix.express.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of worker threads for server requests.
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private ExecutorService service;

	private ThreadPoolManager() {
		// Threads are created as tasks arrive and stay alive afterwards; the pool is never shut
		// down.
		service = Executors.newFixedThreadPool(5);
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two pools.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
