/*
 * Plain JUnit tests of SMP3Search's parsing of the song-search site's pages: the search link with
 * its GBK-encoded query, the first download link in a linkbox table, and the song table turned
 * into JSON objects.
 */
package com.taldeza.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SMP3SearchTest {

	/**
	 * The query string in down(...) holds the values read into the o_ fields and into the download
	 * link.
	 */
	private static final String ONCLICK = "down('gid=G2&globalId=GL1&query=q%20s&tgid=T1&pf=mp3&s=S1&t=T9&size=42&ac=1')";

	/**
	 * Builds a songlist row: the checkbox with gid and lyricid, the title with its sup tag, artist
	 * and album links, the onclick in the seventh cell, then size and type in the last two.
	 */
	private static String row(String checkboxGid, String onclick) {
		return "<tr><td><checkbox gid=\"" + checkboxGid + "\" lyricid=\"L7\"></checkbox></td>"
				+ "<td><a>Song</a><span class=\"sup\">new</span></td>"
				+ "<td><a href=\"/artist\">Singer</a></td><td><a href=\"/album\">Album</a></td>"
				+ "<td></td><td></td><td><a onclick=\"" + onclick + "\">get</a></td><td></td>"
				+ "<td>3.2M</td><td>mp3</td></tr>";
	}

	@Test
	public void searchLinkCarriesGbkQuery() {
		// The Chinese text is encoded as GBK bytes and the space as +.
		assertEquals(SMP3Search.URL + "%C4%E3%BA%C3+a", SMP3Search.getSearchLink("你好 a"));
	}

	@Test
	public void songRealUrlIsFirstLinkOfFirstLinkbox() {
		String html = "<table class=\"linkbox\"><tr><td><a href=\"http://a/1.mp3\">1</a>"
				+ "<a href=\"http://a/2.mp3\">2</a></td></tr></table>"
				+ "<table class=\"linkbox\"><tr><td><a href=\"http://b/3.mp3\">3</a></td></tr></table>";
		// Only the first link of the first linkbox counts; no linkbox or no link gives "".
		assertEquals("http://a/1.mp3", SMP3Search.getSongRealUrl(html));
		assertEquals("", SMP3Search.getSongRealUrl("<p><a href=\"x\">x</a></p>"));
		assertEquals("", SMP3Search.getSongRealUrl("<table class=\"linkbox\"><tr><td>no link</td></tr></table>"));
	}

	@Test
	public void songItemsListReadsRowsAndSkipsRowsWithoutGid() throws Exception {
		// The first row has an empty gid and is skipped; the third has a gid but no down(...)
		// call.
		String html = "<table id=\"songlist\">" + row("", "none") + row("G1", ONCLICK) + row("G3", "none")
				+ "</table>";
		JSONArray songs = SMP3Search.getSongItemsList(html);
		assertEquals(2, songs.length());
		JSONObject song = songs.getJSONObject(0);
		assertEquals("Song", song.getString("songname"));
		assertEquals("new", song.getString("tag"));
		assertEquals("Singer", song.getString("artist"));
		assertEquals("/artist", song.getString("alink1"));
		assertEquals("Album", song.getString("album"));
		assertEquals("/album", song.getString("alink2"));
		assertEquals("3.2M", song.getString("size"));
		assertEquals("mp3", song.getString("type"));
		assertEquals("L7", song.getString("lyricid"));
		// gid comes from the onclick (G2), not from the checkbox (G1).
		assertEquals("G2", song.getString("o_gid"));
		assertEquals("GL1", song.getString("o_globalid"));
		assertEquals("T1", song.getString("o_tgid"));
		assertEquals("42", song.getString("o_size"));
		// The download link is the onclick's query string on the site's down.so address, with &c
		// appended.
		assertEquals("http://mp3.sogou.com/down.so?gid=G2&globalId=GL1&query=q%20s&tgid=T1&pf=mp3&s=S1&t=T9&size=42&ac=1&c",
				song.getString("dlink"));
		// Without a query string the checkbox gid is used and the other o_ fields are empty.
		assertEquals("G3", songs.getJSONObject(1).getString("o_gid"));
		assertEquals("", songs.getJSONObject(1).getString("o_globalid"));
	}

	@Test
	public void pageWithoutSongListGivesEmptyArray() {
		// Without a table whose id is songlist, the result is an empty array.
		assertEquals(0, SMP3Search.getSongItemsList("<table id=\"other\"><tr><td>x</td></tr></table>").length());
	}
}
