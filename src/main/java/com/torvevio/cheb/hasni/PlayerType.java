package com.torvevio.cheb.hasni;

/** The kind of player the screens play their tracks with. */
enum PlayerType { STREAM }
