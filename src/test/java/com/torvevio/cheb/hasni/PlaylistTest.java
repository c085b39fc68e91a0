/*
 * Checks the playlist model with Robolectric: building one from a screen's string-array resources,
 * moving through it under each repeat and shuffle setting, comparing playlists and items, and
 * drawing rows through its adapter. Most tests build small in-memory playlists with the list
 * helper, so they need no resources. The first test instead reads the Audio73830 arrays, whose
 * three tracks are expected to be an asset, a remote file and a live stream, in that order.
 */
package com.torvevio.cheb.hasni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	/**
	 * Builds a playlist of REMOTE items. Each item's URI is one of the given strings and its title
	 * is "title " plus that URI, so a test can predict every row's text. The owner is fixed and
	 * the two middle constructor arguments are left null.
	 */
	static Playlist list(String id, String... uris)
	{
		List<AudioItem> items = new ArrayList<>();
		for (String uri : uris)
			items.add(new AudioItem(TrackType.REMOTE, uri, "title " + uri, ""));
		return new Playlist(id, "owner", null, null, items);
	}

	@Test
	public void screenArraysBuildThePlaylistLeavingFeedsToTheManager()
	{
		Application app = RuntimeEnvironment.getApplication();
		// isExpandable is asked about the same types and files arrays that the expander reads
		// below.
		assertTrue(Playlist.isExpandable(app, R.array.Audio73830_track_types, R.array.Audio73830_track_files));
		// The four track arrays are parallel: entry i of files, titles, descriptions and types
		// make up item i, as the asserts on item 0 show. build() comes last, after the path,
		// tracks and playback settings are set.
		Playlist p = new PlaylistExpander(app).setPath("Audio73830/playlist_501202_503402_73830")
				.setTracks(app, R.array.Audio73830_track_files, R.array.Audio73830_track_titles,
						R.array.Audio73830_track_descriptions, R.array.Audio73830_track_types)
				.setLoadMode(LoadMode.AUTOMATIC).setPlaybackOrder(PlaybackOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.ALL_TRACKS).setOwner("Audio73830").build();
		assertEquals(3, p.size());
		AudioItem asset = p.getItem(0), remote = p.getItem(1), stream = p.getItem(2);
		assertEquals("track01.mp3", asset.getUri());
		assertEquals("Track 1", asset.getTitle());
		assertEquals("The first track of the album.", asset.getDescription());
		// Each kind gets different flags. The asset is neither cacheable nor live, and the remote
		// file is cacheable but not live. Only the stream is live and shows its URI, while the
		// remote item is expected to hide its URI.
		assertTrue(asset.isAsset() && !asset.isCacheable() && !asset.getType().isLiveStream());
		assertTrue(!remote.isAsset() && remote.isCacheable() && !remote.getType().isLiveStream());
		assertTrue(stream.getType().isLiveStream() && !stream.isCacheable() && stream.shouldShowUri());
		assertFalse(remote.shouldShowUri());
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode()
	{
		Playlist p = list("p", "a", "b", "c");
		// The first manual next on a freshly built playlist selects index 0.
		p.next(NextTrigger.MANUAL);
		assertEquals(0, p.getCurrentIndex());
		// Previous from the first track wraps to the last one, index 2.
		p.previous();
		assertEquals(2, p.getCurrentIndex());
		// Under the playlist's default repeat mode, an automatic advance from the last track does
		// not wrap.
		p.next(NextTrigger.AUTOMATIC);
		assertEquals(-1, p.getCurrentIndex()); // the end: nothing more to play
		p.setCurrentIndex(2);
		// A manual next from index 2 wraps to 0 even though the automatic one above stopped, so
		// the trigger decides the outcome.
		p.next(NextTrigger.MANUAL);
		assertEquals(0, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// With ONE_TRACK, an automatic advance replays index 0, while the manual one that follows
		// still moves on to 1.
		p.next(NextTrigger.AUTOMATIC);
		assertEquals(0, p.getCurrentIndex());
		p.next(NextTrigger.MANUAL);
		assertEquals(1, p.getCurrentIndex());
		p.setCurrentIndex(2);
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS, an automatic advance from the last track wraps to 0 instead of ending.
		p.next(NextTrigger.AUTOMATIC);
		assertEquals(0, p.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOne()
	{
		Playlist p = list("p", "a", "b", "c", "d", "e");
		p.setCurrentIndex(3);
		p.setPlaybackOrder(PlaybackOrder.SHUFFLE);
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// The test expects shuffling after setting index 3 to start the shuffled order at track 3.
		// The next four automatic advances must therefore visit exactly 0, 1, 2 and 4, in any
		// order.
		p.shuffle();
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 4; i++)
		{
			p.next(NextTrigger.AUTOMATIC);
			seen.add(p.getCurrentIndex());
		}
		assertEquals(new HashSet<>(java.util.Arrays.asList(0, 1, 2, 4)), seen);
		// A fifth advance, under ALL_TRACKS, wraps back to the track the shuffle started from.
		p.next(NextTrigger.AUTOMATIC);
		assertEquals(3, p.getCurrentIndex());
		// Previous from there steps back within the shuffled order to one of the four other
		// tracks, not to 3.
		p.previous();
		assertTrue(seen.contains(p.getCurrentIndex()));
	}

	@Test
	public void sameAsComparesIdsMatchesComparesItems()
	{
		Playlist p = list("p", "a", "b");
		// matches compares the items in order, so the same URIs in the same order match.
		assertTrue(p.matches(list("p", "a", "b")));
		// isSameAs looks only at the id, so reordered items still count as the same playlist.
		assertTrue(p.isSameAs(list("p", "b", "a")));
		assertFalse(p.matches(list("p", "b", "a")));
		// A different id or null is never the same playlist, and the null case must not throw.
		assertFalse(p.isSameAs(list("q", "a", "b")) || p.isSameAs(null));
		AudioItem renamed = new AudioItem(TrackType.REMOTE, "b", "other title", "");
		// indexOf compares whole items, so b's URI with another title is not found, while
		// indexOfUri finds it at 1. An item equal in every field, even one taken from another
		// playlist, is found.
		assertEquals(-1, p.indexOf(renamed));
		assertEquals(1, p.indexOfUri("b"));
		assertEquals(1, p.indexOf(list("q", "b").getItem(0)));
	}

	@Test
	public void adapterShowsTitlesAndTheCurrentTracksState()
	{
		Playlist p = list("p", "a", "b");
		PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), p,
				R.layout.audio_list_row_audio73830);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		p.setCurrentIndex(1);
		// Position 1 is the current track, so its row shows the state view.
		View row = adapter.getView(1, null, parent);
		assertEquals("title b", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.row_state).getVisibility());
		// The row drawn for position 1 is reused for position 0, so the adapter has to hide the
		// state view it made visible there.
		assertEquals(View.INVISIBLE, adapter.getView(0, row, parent).findViewById(R.id.row_state).getVisibility());
	}
}
