package com.melrizo.player.vo;

/**
 * The player a kiosk session runs in; nothing of it is read by the screen.
 */
public class KioskPlayer {
}
