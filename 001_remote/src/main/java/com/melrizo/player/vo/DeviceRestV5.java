package com.melrizo.player.vo;

/** The device record as the v5 routes return it. */
public class DeviceRestV5 extends DeviceRest {
}
