package com.melrizo.player.vo;

/** PLACEHOLDER for the audio part's DeviceConfig; ConfigDialog shows whatever fields it has. */
public class DeviceConfig {
}
