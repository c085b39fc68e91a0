package com.torvevio.cheb.hasni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** Shows a playlist in a screen's list, one row layout (<code>audio_list_row_audio738NN</code>) per track.
 * The row layout holds a TextView <code>@+id/row_title</code> (the track's title, or its URI when it has
 * none) and an ImageView <code>@+id/row_state</code> (on the current track's row only: a pause symbol when
 * the player is paused, else a play symbol). */
public final class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayoutRes;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes)
	{
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	/** Shows another playlist. */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	/** @return the AudioItem at the position */
	@Override
	public Object getItem(int position)
	{
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutRes, parent, false);
		AudioItem item = playlist.getItem(position);
		String title = item.getTitle();
		((TextView) row.findViewById(R.id.row_title)).setText(
				title != null && title.length() > 0 ? title : item.getUri());
		ImageView state = (ImageView) row.findViewById(R.id.row_state);
		if (playlist.isCurrentIndex(position))
		{
			state.setImageResource(playlist.getPlayerState() == PlayerState.Paused
					? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
			state.setVisibility(View.VISIBLE);
		}
		else
		{
			state.setVisibility(View.INVISIBLE);
		}
		return row;
	}
}
