package com.torvevio.cheb.hasni;

/** The owner of a <code>PlaylistEntry</code>. */
interface PlaylistOwner
{
}
