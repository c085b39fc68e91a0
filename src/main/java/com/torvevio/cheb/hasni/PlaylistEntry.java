/*
 * Plain data holder for one channel, tied to a fixed owner, whose text fields start as empty
 * strings rather than null and whose entries start as an empty raw list.
 */
package com.torvevio.cheb.hasni;

import java.util.ArrayList;
import java.util.List;

/** Holds details about each channel. */
final class PlaylistEntry
{
	PlaylistEntry(PlaylistOwner owner)
	{
		this.owner = owner;
		this.label = "";
		this.subtitle = "";
		this.detail = "";
		this.url = "";
		this.entries = new ArrayList();
	}

	final PlaylistOwner				owner;

	String							label;

	String							subtitle;

	String							detail;

	String							url;

	List							entries;
}
