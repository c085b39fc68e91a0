package com.torvevio.cheb.hasni;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Saves a Playlist to an internal JSON file and loads it back, with the time it was saved. */
public final class PlaylistStore
{
	/** when the loaded or saved playlist was saved (ms since the epoch) */
	volatile long timestamp;
	/** progress of the load or save; writing CANCELLED stops a running load */
	volatile CancelState state = CancelState.PENDING;
	private Playlist playlist;

	/** A store to load a playlist with. */
	public PlaylistStore()
	{
	}

	/** A store to save the playlist with. */
	public PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Reads the playlist from the internal file.
	 *
	 * @throws java.io.FileNotFoundException when there is no such file
	 * @throws IOException when it cannot be read
	 */
	public void load(Context context, String fileName) throws IOException
	{
		// A store cancelled before load starts loads nothing and stays CANCELLED.
		if (state == CancelState.CANCELLED)
		{
			return;
		}
		state = CancelState.RUNNING;
		try
		{
			InputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				// Cancel is checked between reads, so it takes effect after at most one more
				// 8192-byte block.
				while ((n = in.read(buffer)) != -1 && state != CancelState.CANCELLED)
				{
					text.write(buffer, 0, n);
				}
			}
			finally
			{
				in.close();
			}
			// A cancelled load returns with playlist and timestamp unchanged and the state left
			// CANCELLED.
			if (state == CancelState.CANCELLED)
			{
				return;
			}
			JSONObject json = new JSONObject(text.toString("UTF-8"));
			JSONArray array = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject t = array.getJSONObject(i);
				// type and uri must be present, or getString throws and the load ends in ERROR;
				// missing tags read as "".
				items.add(new AudioItem(TrackType.valueOf(t.getString("type")), t.getString("uri"),
						t.optString("title"), t.optString("description"), t.optString("artist"),
						t.optString("album"), t.optString("genre"), t.optString("year")));
			}
			// Unlike the track tags, a missing name, title or description stays null.
			Playlist loaded = new Playlist(json.getString("id"), json.optString("name", null),
					json.optString("title", null), json.optString("description", null), items);
			loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			loaded.setCurrentIndex(json.getInt("currentIndex"));
			loaded.setPlaybackOrder(PlaybackOrder.valueOf(json.getString("playbackOrder")));
			timestamp = json.getLong("timestamp");
			// playlist and timestamp are set only once the whole file has parsed, so a failed load
			// keeps the earlier ones.
			playlist = loaded;
			state = CancelState.DONE;
		}
		catch (JSONException e)
		{
			// JSON errors leave as IOException, so callers handle one exception type.
			state = CancelState.ERROR;
			throw new IOException(e);
		}
		catch (IOException e)
		{
			state = CancelState.ERROR;
			throw e;
		}
	}

	/** Writes the playlist to the internal file, stamped with the current time. */
	public void save(Context context, String fileName) throws IOException
	{
		// Unlike load, save goes ahead after an earlier cancel.
		state = CancelState.RUNNING;
		try
		{
			JSONArray array = new JSONArray();
			for (AudioItem item : playlist.getTracks())
			{
				array.put(new JSONObject().put("type", item.getType().name()).put("uri", item.getUri())
						.put("title", item.getTitle()).put("description", item.getDescription())
						.put("artist", item.getArtist()).put("album", item.getAlbum())
						.put("genre", item.getGenre()).put("year", item.getYear()));
			}
			// The same value goes into the file and into timestamp, so loading this file gives
			// back this timestamp.
			long now = System.currentTimeMillis();
			JSONObject json = new JSONObject().put("timestamp", now).put("id", playlist.getId())
					.put("name", playlist.getName()).put("title", playlist.getTitle())
					.put("description", playlist.getDescription())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("playbackOrder", playlist.getPlaybackOrder().name())
					.put("currentIndex", playlist.getCurrentIndex()).put("tracks", array);
			// MODE_PRIVATE replaces any earlier file of this name.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			timestamp = now;
			state = CancelState.DONE;
		}
		catch (JSONException e)
		{
			state = CancelState.ERROR;
			throw new IOException(e);
		}
		catch (IOException e)
		{
			state = CancelState.ERROR;
			throw e;
		}
	}

	/** @return the loaded playlist (or the one to save) */
	public Playlist getPlaylist(Context context)
	{
		return playlist;
	}

	public boolean isCancelled()
	{
		return state == CancelState.CANCELLED;
	}

	public boolean hasFailed()
	{
		return state == CancelState.ERROR;
	}

	/** @return true while loading or saving */
	public boolean isRunning()
	{
		return state == CancelState.RUNNING;
	}

	/** @return true before loading or saving starts */
	public boolean isPending()
	{
		return state == CancelState.PENDING;
	}
}
