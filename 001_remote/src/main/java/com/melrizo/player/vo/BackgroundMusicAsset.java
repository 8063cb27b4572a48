package com.melrizo.player.vo;

/** PLACEHOLDER: the audio part (issue 3) writes this class. */
public class BackgroundMusicAsset {
}
