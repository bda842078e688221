/*
 * Builds a search URL from a keyword and turns the returned HTML into data with Jsoup: one method
 * turns a result page into a JSON array of song records, and another pulls the first link out of a
 * page's link box. The public static URL templates are the only shared state, and each method
 * works independently on the string it is given. For each song, the parameters of the download
 * call are copied into the DOWNLOAD_URL template, so its placeholders must keep the same order as
 * the regex groups.
 */
package com.taldeza.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SMP3Search {
	private static final String TAG = "SogouMP3Search";
	public static String URL = "http://mp3.sogou.com/music.so?pf=mp3&ac=1&query=";
	/**
	 * Placeholders {0} to {8} are filled in order with gid, globalId, query, tgid, pf, s, t, size
	 * and ac, taken from regex groups 1 to 9 in getSongItemsList.
	 */
	public static String DOWNLOAD_URL="http://mp3.sogou.com/down.so?gid={0}&globalId={1}&query={2}&tgid={3}&pf={4}&s={5}&t={6}&size={7}&ac={8}&c";
	
	public static String getSearchLink(final String keyword) {
		String link=URL;
        try
        {
            // URLEncoder turns each character into GBK byte escapes and a space into '+', so the
            // keyword "a b" makes the link end in "query=a+b".
            link= link + URLEncoder.encode(keyword, "GBK");
        }
        catch (UnsupportedEncodingException e)
        {
            // Used only when the JVM lacks GBK, so the keyword is appended unencoded.
            link= link + keyword;
        }
        return link;
	}
	
	/**
	 * Returns the href of the first link in the first table.linkbox, or an empty string when there
	 * is no such table or it holds no link.
	 */
	public static String getSongRealUrl(final String htmlStr) {
		String link="";
		final Document htmlDoc = Jsoup.parse(htmlStr);
		final Elements xboxList = htmlDoc.select("table.linkbox");
		if (xboxList.size()>0) {
			final Elements xlinks = xboxList.get(0).getElementsByTag("a");
			if (xlinks.size()>0) link=xlinks.first().attr("href");
			
		}
		return link;
	}
	
	/**
	 * Returns one JSON object for each table row that yields a gid, indexed from 0 with no gaps,
	 * or an empty array when the page has no table#songlist.
	 */
	public static JSONArray getSongItemsList(final String htmlStr) {
		JSONArray songs = new JSONArray();
		Document htmlDoc = Jsoup.parse(htmlStr);
		Elements tables = htmlDoc.select("table#songlist");
		if (tables.size() <= 0) {
			return songs;
		}
		Element songTab = tables.first();
		Elements trs = songTab.getElementsByTag("tr");
		String songname,tag,artist,album,size,type,lyricid,o_gid,o_tgid,o_size,o_globalid;
		String alink1,alink2;
		String query,pf,ls,lt,ac;
		// parameters of the download call found in the link's onclick handler
		Pattern dPattern=Pattern.compile("gid=([A-Za-z0-9]+)&globalId=([A-Za-z0-9]+)&query=([^&]+)&tgid=([a-zA-Z0-9]+)&pf=([a-zA-Z0-9]+)&s=([^&]+)&t=([^&]+)&size=([0-9]+)&ac=([0-9]+)");
		Matcher matcher;
		int k=0;
		for (int i = 0; i < trs.size(); i++) {
			JSONObject song = new JSONObject();			
			// Resetting every field for each row keeps values from the previous row from leaking
			// into a row that lacks that cell.
			songname="";tag="";artist="";album="";size="";type="";o_gid="";lyricid="";
			alink1="";alink2="";
			o_globalid="";o_tgid="";o_size="";
			query="";pf="";ls="";lt="";ac="";
			Element sItem = trs.get(i);
			Elements tds = sItem.getElementsByTag("td");
			for (int j=0; j < tds.size(); j++) {
				Element tItem=tds.get(j);
				// Cells are read by position: 0 checkbox ids, 1 title and sup tag, 2 artist, 3
				// album, 6 download onclick, 8 size, 9 type; all other columns are ignored.
				switch(j) {
				case 0:
					Elements bTmp = tItem.getElementsByTag("checkbox");
					if ((bTmp!=null) && (bTmp.size()>0)) {
						Element bItem=bTmp.get(0);
						o_gid=bItem.attr("gid");
						lyricid=bItem.attr("lyricid");
					}
					break;
				case 1:
					Elements aTmp = tItem.getElementsByTag("a");
					songname = aTmp.text();
					Elements sTmp = tItem.select("span.sup");
					tag=sTmp.text();
					break;
				case 2:
					aTmp = tItem.getElementsByTag("a");
					if ((aTmp!=null) && (aTmp.size()>0)) {
						artist = aTmp.text();
						Element aItem=aTmp.get(0);
						alink1=aItem.attr("href");
					}
					else {
						alink1="";
					}
					break;
				case 3:
					aTmp = tItem.getElementsByTag("a");
					if ((aTmp!=null) && (aTmp.size()>0)) {
						album = aTmp.text();
						Element aItem=aTmp.get(0);
						alink2=aItem.attr("href");
					} else {
						alink2="";
					}
					break;
				case 6:
					aTmp = tItem.getElementsByTag("a");
					if (aTmp.size() > 0) {
						Element aItem=aTmp.get(0);
						String lTmp=aItem.attr("onclick");
						matcher=dPattern.matcher(lTmp);
						if (matcher.find()) {
							// A gid found in the onclick text replaces the one read from the
							// checkbox in column 0.
							o_gid=matcher.group(1);
							o_globalid=matcher.group(2);
							query=matcher.group(3);
							o_tgid=matcher.group(4);
							pf=matcher.group(5);
							ls=matcher.group(6);
							lt=matcher.group(7);
							o_size=matcher.group(8);
							ac=matcher.group(9);
						}
					}
					break;
				case 8:
					size = tItem.text();
					break;
				case 9:
					type = tItem.text();
					break;
				default:
					break;
				}
			}
			// Header rows and rows with no gid from either source are skipped, and k counts only
			// the rows that are kept.
			if (!o_gid.equals("")) {
				final String dlink = 
						MessageFormat.format(DOWNLOAD_URL,o_gid,o_globalid,query,o_tgid,pf,ls,lt,o_size,ac);
				try {
					song.put("songname", songname);
					song.put("artist", artist);
					song.put("album", album);
					song.put("dlink", dlink);
					song.put("alink1", alink1);
					song.put("alink2", alink2);
					song.put("size", size);
					song.put("type", type); 
					song.put("lyricid", lyricid);
					song.put("tag", tag); 
					song.put("o_gid", o_gid);
					song.put("o_globalid", o_globalid);
					song.put("o_tgid", o_tgid);
					song.put("o_size", o_size); 
					songs.put(k, song);
					k++;
				} catch (JSONException e) {
					// When a put fails, the row is left out and k is not advanced.
					e.printStackTrace();
				}
			}
		}
		return songs;
	}
}
