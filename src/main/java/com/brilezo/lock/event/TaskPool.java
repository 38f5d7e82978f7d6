package com.brilezo.lock.event;

/**
 * The executor pool type of AppConfig's shared executors.
 */
public class TaskPool {
}
