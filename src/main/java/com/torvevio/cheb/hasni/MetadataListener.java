package com.torvevio.cheb.hasni;

/** Notified with the <code>StreamMetadata</code> read by <code>RemoteLoadTask</code>. */
public interface MetadataListener
{
	void onMetadata(StreamMetadata metadata);
}
