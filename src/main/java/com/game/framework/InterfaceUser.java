package com.game.framework;

/**
 * User (login) plug-in.
 */
public interface InterfaceUser {
}
