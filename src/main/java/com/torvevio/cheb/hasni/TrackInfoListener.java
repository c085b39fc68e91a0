package com.torvevio.cheb.hasni;

/** Notified with the <code>TrackInfo</code> read by <code>AssetInfoTask</code> or <code>FileInfoTask</code>. */
public interface TrackInfoListener
{
	void onTrackInfo(TrackInfo info);
}
