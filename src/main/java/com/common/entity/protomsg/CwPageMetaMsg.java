/*
 * Besides the synced fields, it works out which file to open: getRealUrl picks the URL by cw_type
 * and getFileOpenName cuts it down to a file name. isMainBoard and isMainCw test cw_flags for
 * exact equality, so a page flagged 1 is never also the main courseware. encodeTo writes every
 * synced field under its own name and leaves out the local canDelete flag.
 */
package com.common.entity.protomsg;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * One courseware page of the classroom (whiteboard, document, H5 package, audio or video): what it
 * is, where its files are and its stacking order. cw_flags 1 marks the main whiteboard, 2 the main
 * courseware.
 */
public class CwPageMetaMsg extends ProtoMsgBase
{
	public int cw_id;
	public int cw_type;
	public String cw_name;
	public int cw_zorder;
	public int cw_flags;
	public String cw_ori_url;
	public String cw_conv_url;
	public String cw_package_url;
	public String cw_netpath;
	public int cw_file_id;
	public int uid;

	/**
	 * Local only, not sent: whether the page may be deleted from the page list.
	 */
	private transient boolean canDelete = true;

	public boolean isCanDelete()
	{
		return canDelete;
	}

	public void setCanDelete(boolean canDelete)
	{
		this.canDelete = canDelete;
	}

	public boolean isMainBoard()
	{
		return cw_flags == 1;
	}

	public boolean isMainCw()
	{
		return cw_flags == 2;
	}

	/**
	 * The file the page shows: the H5 package for type 4, the converted document for type 3, the
	 * original file otherwise. Empty while a conversion has not finished.
	 */
	public String getRealUrl()
	{
		if (cw_type == 4) {
			return cw_package_url;
		}
		if (cw_type == 3) {
			return cw_conv_url;
		}
		return cw_ori_url;
	}

	/**
	 * Name the downloaded file is saved under: the last path part of the real URL, or the page
	 * name when there is no URL.
	 */
	public String getFileOpenName()
	{
		String url = getRealUrl();
		// TextUtils.isEmpty treats null and empty alike, so a page with no URL falls back to
		// cw_name.
		if (TextUtils.isEmpty(url)) {
			return cw_name;
		}
		// The query is cut first, so "files/b.pdf?x=1" yields "b.pdf"; with no slash, lastIndexOf
		// gives -1 and the whole text is kept.
		int query = url.indexOf('?');
		if (query >= 0) {
			url = url.substring(0, query);
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Override
	public int getMsgType()
	{
		// Must match the tag 4 registered in ProtoMsgCodec.
		return 4;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("cw_id", cw_id);
		obj.addProperty("cw_type", cw_type);
		obj.addProperty("cw_name", cw_name);
		obj.addProperty("cw_zorder", cw_zorder);
		obj.addProperty("cw_flags", cw_flags);
		obj.addProperty("cw_ori_url", cw_ori_url);
		obj.addProperty("cw_conv_url", cw_conv_url);
		obj.addProperty("cw_package_url", cw_package_url);
		obj.addProperty("cw_netpath", cw_netpath);
		obj.addProperty("cw_file_id", cw_file_id);
		obj.addProperty("uid", uid);
	}
}
