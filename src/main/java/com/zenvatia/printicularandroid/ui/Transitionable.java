package com.zenvatia.printicularandroid.ui;

/**
 * Marks a screen that takes part in shared transitions. It declares no methods.
 */
public interface Transitionable {
}
