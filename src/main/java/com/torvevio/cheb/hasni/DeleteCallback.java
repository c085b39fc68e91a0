package com.torvevio.cheb.hasni;

/** Updates the cache once a track's cached file has been deleted, and reports it. */
final class DeleteCallback
{
	private final AudioCacheService service;
	private final String fromuri;
	private final String path;

	DeleteCallback(AudioCacheService service, String fromuri, String path)
	{
		this.service = service;
		this.fromuri = fromuri;
		this.path = path;
	}

	void onDeleted(boolean deleted)
	{
		// A failed deletion leaves the entry unchanged and nothing is broadcast.
		if(deleted)
		{
			service.setCached(fromuri, false);
			service.setStatus(fromuri, CacheState.READY);
			// The entry is updated before the deletion is broadcast.
			service.broadcastDeleted(fromuri, path);
		}
	}
}
