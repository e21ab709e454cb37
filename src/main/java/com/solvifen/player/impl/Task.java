/*
 * Single-method contract for a unit of work run by calling execute().
 */
package com.solvifen.player.impl;

 public interface Task {
    void execute();
}
