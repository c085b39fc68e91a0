package com.torvevio.cheb.hasni;

/** State of the player; the names travel in the STATE extra of the player's broadcasts. */
public enum PlayerState
{
	Preparing,
	Playing,
	Paused,
	Stopped
}
