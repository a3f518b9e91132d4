package com.veldarel.qnex;

/**
 * Back-press state a screen keeps while it is open.
 */
public class BackPresManager {
}
