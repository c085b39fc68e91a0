package com.torvevio.cheb.hasni;

/** Passes the state changes of a cache loaded from file on as the service's STATUS_CHANGE broadcast. */
final class LoaderCacheListener implements CacheListener
{
	private final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromuri, CacheState status)
	{
		receiver.service.broadcastStatusChange(fromuri, status);
	}
}
