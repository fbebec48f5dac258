/*
 * Courseware page-state message, type 5, carrying a courseware id, z-order, sync mode and one
 * detail object chosen by cw_cmd_type. Codes 1 to 7 select the board, main board, PPT, PDF/Word,
 * audio-video, H5 and resource-courseware details. encodeTo writes only the matching detail under
 * "detail", and onRawJson rebuilds only that one from the incoming "detail" object. Each nested
 * Detail class builds its own JSON. DetailBoard has only a private constructor and a static holder
 * built from it, and its width helpers turn a width code into stroke sizes.
 */
package com.common.entity.protomsg;

import android.graphics.Bitmap;

import com.base.utils.JsonUtils2;
import com.base.utils.LazyHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.pen.StrokeGroup;
import com.jalnelia.aclass.pen.WritingPenEvent;

import java.util.List;

import kotlin.Unit;

public class CwPageStateMsg extends ProtoMsgBase
{
	public static final String LOG_TAG = "CwPageStateMsg";

	/**
	 * 课件类型
	 */
	public int cw_cmd_type;
	/**
	 * 课件ID
	 */
	public int cw_id;
	/**
	 * 课件层级
	 */
	public int cw_zorder;
	/**
	 * H5课件的详细信息
	 */
	public static class DetailH5{
		public int curr_page;
		public int flag;
		public int total_page;

		/**
		 * Returns an empty object: curr_page, flag and total_page are not written, and onRawJson
		 * never fills detailH5.
		 */
		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			return object;
		}
	}
	public int cw_sync_type;//0 同步 1 非同步

	/**
	 * cw_cmd_type和detail的对应如下：
	 * <p>
	 * NONE - > null
	 * BOARD - > DetailBoard
	 * MAINBOARD - > DetailMainBoard
	 * PPT - > DetailPPT
	 * PDF_WORD - > DetailPdfWord
	 * AV - > DetailAudioVideo
	 */

	/**
	 * 需要根据cw_cmd_type区分
	 */
	public DetailBoard detailBoard;
	/**
	 * encodeTo dereferences the detail that matches cw_cmd_type without a null check, so that one
	 * must be set before encoding.
	 */
	public DetailMainBoard detailMainBoard;
	public DetailPPT detailPPT;
	public DetailPdfWord detailPdfWord;
	public DetailAudioVideo detailAudioVideo;
	public DetailH5 detailH5;
	public DetailResourceCourseware detailResourceCourseware;

	/**
	 * 图形类型
	 */
	public static class GeoType {
		public static final int GEO_TYPE_LINE = 0x01;           // 线
		public static final int GEO_TYPE_LINE_ARROW = 0x02;     // 带箭头的线
		public static final int GEO_TYPE_OVAL = 0x03;           // 椭圆
		public static final int GEO_TYPE_RECT = 0x04;           // 矩形
		public static final int GEO_TYPE_TRIANGLE = 0x05;       // 三角形
		public static final int GEO_TYPE_DIAMOND = 0x06;        // 菱形
		public static final int GEO_TYPE_POLYGON = 0x33;        // 多边形
		public static final int GEO_TYPE_POLYLINE = 0x34;       // 多段线
	}

	//================================详细信息================================

	/**
	 * 板书的详细信息
	 */
	public static class DetailBoard {
		/**
		 * Used as the top byte that getKey combines with object_id.
		 */
		public static final int kBoardObject = 100;

		/**
		 * Zero is also object_type's value after reset, so a freshly reset board encodes as a tag
		 * object with base and limit.
		 */
		public static final int ObjectType_TAG = 0;
		// 文本
		public static final int ObjectType_Text = 1;
		// 图片
		public static final int ObjectType_Image = 2;
		// 音频
		public static final int ObjectType_AUDIO = 5;
		// 视频
		public static final int ObjectType_VIDEO = 6;
		// 视频和音频播放器
		public static final int ObjectType_VIDEO_PLAYER = 7;
		// 图形
		public static final int ObjectType_Geo = 3;
		// 其他图形
		public static final int ObjectType_Geo_Other = 4;
		public static final int ObjectType_GRAPH = 111;

		public int base;
		public int limit;

		public int object_type;

		public int page;
		public int creator_id;
		public int object_id;
		public int pos_x;
		public int pos_y;
		public int z = -1;

		public int color;
		public String value;
		public int font_size;

		public int width;
		public int height;
		public String path;	// 图片对应的路径

		public int angle;

		public boolean max; // 最大化/最小化
		public int mid;

		public int type;
		public int style;

		/**
		 * getJsonObject never writes points; geometry goes out only through point1 and point2.
		 */
		public List<GeoPoint> points;
		public GeoPoint point1;
		public GeoPoint point2;

		// 是否为拖动触屏
		public boolean isDrag;

		public String name;
		public String url;
		public int key;   // 1 同步位置，2 同步播放
		public int pos;
		public int time;
		public boolean play;

		public boolean deleted;
		/**
		 * Only key 1 and key 2 match these checks; any other value, including 0 after reset, is
		 * neither.
		 */
		public boolean isSyncPos() {
			return key == 1;
		}

		public boolean isSyncPlay() {
			return key == 2;
		}

		public int getKey() {
			// Packs 100 into the top byte and object_id into the low 24 bits: object_id 5 gives
			// 100 * 2^24 + 5 = 1677721605. Ids at or above 2^24, or negative ones, spill into the
			// top byte.
			return (kBoardObject << 24) | object_id;
		}
		public String icon;
		public transient Bitmap image; // runtime only, never on the wire (gson skips it)
		/**
		 * Like image, these are runtime only: transient fields stay out of Gson serialization, and
		 * getJsonObject never writes them.
		 */
		public transient List<WritingPenEvent> penEvents;
		public transient StrokeGroup touchRect;

		/**
		 * Pairs the private constructor with resetBoard; the holder receives both as callbacks.
		 */
		public static final LazyHolder<DetailBoard> POOLS = new LazyHolder<>(DetailBoard::new, DetailBoard::resetBoard);
		/**
		 * Private, so other classes cannot write new DetailBoard(); POOLS keeps a reference to it
		 * instead.
		 */
		private DetailBoard() {
			// empty
		}
		/**
		 * Adapter with a kotlin.Unit return type so reset can be passed as a method reference; it
		 * clears the board and returns null.
		 */
		static Unit resetBoard(DetailBoard detailBoard) {
			detailBoard.reset(); return null;
		}
		public int objectId() {
			return this.object_id;
		}

		/**
		 * Sets every field, including z, back to its initial value so a pooled board carries
		 * nothing over from earlier use.
		 */
		public void reset() {
			base = 0;
			limit = 0;
			object_type = 0;
			page = 0;
			creator_id = 0;
			object_id = 0;
			pos_x = 0;
			pos_y = 0;
			color = 0;
			value = null;
			font_size = 0;
			width = 0;
			height = 0;
			path = null;
			angle = 0;
			max = false;
			type = 0;
			style = 0;
			points = null;
			point1 = null;
			point2 = null;
			isDrag = false;
			name = null;
			url = null;
			key = 0;
			pos = 0;
			time = 0;
			play = false;
			icon = null;
			deleted = false;
			image = null;
			mid = 0;
			penEvents = null;
			touchRect = null;
			z = -1;
		}

		/**
		 * Writes creator_id, object_id, object_type and z for every board, then only the fields of
		 * its object_type. Tag, text, image, geometry and the three media types have branches; any
		 * other type, such as Geo_Other or GRAPH, gets just the common four.
		 */
		public JsonObject getJsonObject() {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("creator_id", creator_id);
			jsonObject.addProperty("object_id", object_id);
			jsonObject.addProperty("object_type", object_type);
			jsonObject.addProperty("z", z);
			if (object_type == ObjectType_TAG) {
				jsonObject.addProperty("base", base);
				jsonObject.addProperty("limit", limit);
			} else if (object_type == ObjectType_Text) { // 文本数据
				jsonObject.addProperty("color", color);
				jsonObject.addProperty("value", value);
				jsonObject.addProperty("font_size", font_size);
				jsonObject.addProperty("page", page);
				jsonObject.addProperty("pos_x", pos_x);
				jsonObject.addProperty("pos_y", pos_y);
			} else if (object_type == ObjectType_Image) {
				jsonObject.addProperty("page", page);
				jsonObject.addProperty("pos_x", pos_x);
				jsonObject.addProperty("pos_y", pos_y);
				jsonObject.addProperty("width", width);
				jsonObject.addProperty("height", height);
				jsonObject.addProperty("path", path);
				jsonObject.addProperty("angle", angle);
			} else if (object_type == ObjectType_Geo) {
				jsonObject.addProperty("page", page);
				jsonObject.addProperty("color", color);
				jsonObject.addProperty("type", type);
				jsonObject.addProperty("width", width);
				jsonObject.addProperty("style", style);
				// Each end point is added only when non-null, so a geometry object may go out
				// without point1 or point2.
				if (point1 != null) {
					jsonObject.add("point1", point1.parseJsonElement());
				}
				if (point2 != null) {
					jsonObject.add("point2", point2.parseJsonElement());
				}
			} else if (object_type == ObjectType_AUDIO || object_type == ObjectType_VIDEO_PLAYER ||
					object_type == ObjectType_VIDEO) {
				jsonObject.addProperty("page", page);
				jsonObject.addProperty("pos_x", pos_x);
				jsonObject.addProperty("pos_y", pos_y);
				jsonObject.addProperty("width", width);
				jsonObject.addProperty("height", height);
				jsonObject.addProperty("name", name);
				jsonObject.addProperty("url", url);
				jsonObject.addProperty("pos", pos);
				jsonObject.addProperty("play", play);
				jsonObject.addProperty("time", time);
				jsonObject.addProperty("key", key);
				jsonObject.addProperty("max", max);
				jsonObject.addProperty("mid", mid);
			}

			return jsonObject;
		}

		public int getWidth() {
			// Maps the width code to a stroke size: 1 to 2, 2 to 4, 3 to 8, 4 to 14, and any other
			// code, including 0, to 2.
			switch (this.width) {
				case 1:
					return 2;
				case 2:
					return 4;
				case 3:
					return 8;
				case 4:
					return 14;
			}
			return 2;
		}

		public int getDashWidth() {    //画笔的虚线宽度
			// Scales getWidth by 5 for code 1 (10) and by 3 for code 2 (12), and by 2 otherwise,
			// e.g. 16 for code 3, 28 for code 4 and 4 for unknown codes.
			if (width == 1) {
				return getWidth() * 5;
			} else if (width == 2) {
				return getWidth() * 3;
			}
			return getWidth() * 2;
		}
	}

	/**
	 * 图形几何点
	 */
	public static class GeoPoint {
		public int p;
		public int x;
		public int y;

		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			object.addProperty("p", p);
			object.addProperty("x", x);
			object.addProperty("y", y);
			return object;
		}
	}

	/**
	 * 主版的详细数据
	 */
	public static class DetailMainBoard {
		public int pos;

		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			object.addProperty("pos", pos);
			return object;
		}
	}

	/**
	 * PPT的详细信息
	 */
	public static class DetailPPT {
		public int flag;
		public int slide;
		public int step;

		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			object.addProperty("flag", flag);
			object.addProperty("slide", slide);
			object.addProperty("step", step);
			return object;
		}

		@Override
		public String toString() {
			return "DetailPPT{" +
					"flag=" + flag +
					", slide=" + slide +
					", step=" + step +
					'}';
		}
	}

	/**
	 * PDF/WORD的详细信息
	 */
	public static class DetailPdfWord {
		public int page;
		public int offset;

		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			object.addProperty("page", page);
			object.addProperty("offset", offset);
			return object;
		}
	}

	/**
	 * 音视频的详细信息
	 */
	public static class DetailAudioVideo {
		// flag
		public static final int meidaState_None = 0;
		/**
		 * Each state is a distinct bit (1, 2, 4, 8, 16), with None as 0.
		 */
		public static final int meidaState_Play = 1;
		public static final int meidaState_Pause = 2;
		public static final int meidaState_Stop = 4;
		public static final int meidaState_Seek = 8;
		public static final int meidaState_Repeat = 16;

		public int pos;
		public int flag;
		public boolean necessary;

		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			object.addProperty("pos", pos);
			object.addProperty("flag", flag);
			object.addProperty("necessary", necessary);
			return object;
		}
	}

	/**
	 * 资源课件的详细信息
	 */
	public static class DetailResourceCourseware {
		public String data;
		/**
		 * Returns an empty object: data is not written, though onRawJson does read this class from
		 * an incoming detail.
		 */
		public JsonElement parseJsonElement() {
			JsonObject object = new JsonObject();
			return object;
		}
	}

	/**
	 * Only 0 counts as sync; any other value, not just 1, reads as non-sync.
	 */
	public boolean isSync() {	// 同步
		return this.cw_sync_type == 0;
	}

	//========= 分界线 =========

	@Override
	protected void encodeTo(JsonObject obj) {
		obj.addProperty("cw_cmd_type", cw_cmd_type);
		obj.addProperty("cw_id", cw_id);
		obj.addProperty("cw_zorder", cw_zorder);
		obj.addProperty("cw_sync_type", cw_sync_type);

		// Codes 1 to 7 pick the detail, and the chosen field must be non-null or this throws; any
		// other code, including 0, sends no detail key.
		switch (this.cw_cmd_type) {
			case 1:
				obj.add("detail", detailBoard.getJsonObject());
				break;
			case 2:
				obj.add("detail", detailMainBoard.parseJsonElement());
				break;
			case 3:
				obj.add("detail", detailPPT.parseJsonElement());
				break;
			case 4:
				obj.add("detail", detailPdfWord.parseJsonElement());
				break;
			case 5:
				obj.add("detail", detailAudioVideo.parseJsonElement());
				break;
			case 6:
				obj.add("detail", detailH5.parseJsonElement());
				break;
			case 7:
				obj.add("detail", detailResourceCourseware.parseJsonElement());
				break;
			default:
				break;
		}
	}

	/**
	 * Chooses the detail class from cw_cmd_type as it stands on this instance when called, so the
	 * type must already be set; ProtoMsgCodec calls this after building the instance from the same
	 * data object.
	 */
	@Override
	protected void onRawJson(JsonObject object) {
		// detail可能为空,此处先检测
		JsonObject json = object.get("detail") != null
				? object.get("detail").getAsJsonObject()
				: new JsonObject();
		switch (this.cw_cmd_type) {
			case 1:
				this.detailBoard = JsonUtils2.fromJson(json, DetailBoard.class);
				break;
			case 2:
				this.detailMainBoard = JsonUtils2.fromJson(json, DetailMainBoard.class);
				break;
			case 3:
				this.detailPPT = JsonUtils2.fromJson(json, DetailPPT.class);
				break;
			case 4:
				this.detailPdfWord = JsonUtils2.fromJson(json, DetailPdfWord.class);
				break;
			case 5:
				this.detailAudioVideo = JsonUtils2.fromJson(json, DetailAudioVideo.class);
				break;
			// Code 6 is accepted without parsing, so detailH5 is not filled from incoming JSON.
			case 6:
				break;
			case 7:
				this.detailResourceCourseware = JsonUtils2.fromJson(json, DetailResourceCourseware.class);
				break;
			// Unknown codes, including 0, are only logged; no detail is set and decoding still
			// succeeds.
			default:
				ServiceLocator.getLogger().logError(LOG_TAG, "onRawJson: unknown cmd type: " + this.cw_cmd_type);
				break;
		}
	}

	@Override
	public String toString() {
		// Only DetailPPT overrides toString; the other details print as class name and hash, or as
		// null.
		return "CwPageStateMsg{" +
				"cw_cmd_type=" + cw_cmd_type +
				", cw_id=" + cw_id +
				", cw_zorder=" + cw_zorder +
				", cw_sync_type=" + cw_sync_type +
				", detailBoard=" + detailBoard +
				", detailMainBoard=" + detailMainBoard +
				", detailPPT=" + detailPPT +
				", detailPdfWord=" + detailPdfWord +
				", detailAudioVideo=" + detailAudioVideo +
				", detailH5=" + detailH5 +
				", detailResourceCourseware=" + detailResourceCourseware +
				'}';
	}

	@Override
	public int getMsgType()
	{
		// Must equal the tag 5 this class is registered under in ProtoMsgCodec, or decoding
		// throws.
		return 5;
	}
}
