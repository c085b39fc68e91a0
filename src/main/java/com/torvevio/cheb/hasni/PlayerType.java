package com.torvevio.cheb.hasni;

/** Kind of player asked for in the PLAYER_TYPE extra (its ordinal is sent). */
public enum PlayerType
{
	STREAM
}
