package com.torvevio.cheb.hasni;

/** Progress of a PlaylistStore or PlaylistExpander job; writing CANCELLED asks a running job to stop. */
public enum CancelState
{
	PENDING,
	RUNNING,
	DONE,
	ERROR,
	CANCELLED
}
