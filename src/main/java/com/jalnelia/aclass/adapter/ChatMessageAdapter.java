/*
 * Renders chat rows for a ListView from a list of ChatMessage, picking one of three row layouts
 * per message: the right side for the user's own messages, a teacher row for identity 9 or 12, and
 * the left side for everyone else. Message text has its newlines turned into <br> and its emoji
 * codes into <img> tags. Html.fromHtml then builds styled text from it, calling the shared
 * EmotionImageGetter to load each image from the Emotion asset folder, sized to the font of the
 * TextView being filled.
 */
package com.jalnelia.aclass.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.StringUtils;
import com.common.entity.ChatMessage;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.TextFormatUtils;

import java.io.IOException;
import java.util.List;

/**
 * 消息适配器
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the owner mutates it and must call notifyDataSetChanged so
     * that getCount and getView see the change.
     */
    private List<ChatMessage> messages;
    private String tag = ChatMessageAdapter.class.getSimpleName();
    private Context context;

    /**
     * Caches a row's views once per inflated row and is stored as the row's tag, so recycled rows
     * skip findViewById.
     */
    public static class MessageViewHolder {

        private TextView leftName;
        private TextView leftMsg;
        private TextView rightName;
        private TextView rightMsg;
        private TextView teacherName;
        private TextView teacherMsg;
        private ImageView teacherIcon;
        private LinearLayout leftLayout;
        private LinearLayout rightLayout;
        private LinearLayout teacherLayout;
        public ImageView rightIcon;

        public MessageViewHolder(View view) {
            leftName = view.findViewById(R.id.chat_name_left);
            leftMsg = view.findViewById(R.id.chat_msg_left);
            rightName = view.findViewById(R.id.chat_name_right);
            rightMsg = view.findViewById(R.id.chat_msg_right);
            teacherName = view.findViewById(R.id.chat_name_teacher);
            teacherMsg = (TextView) view.findViewById(R.id.chat_msg_teacher);
            teacherIcon = view.findViewById(R.id.chat_identy_teacher);
            rightIcon = view.findViewById(R.id.chat_identy_teacher_right);
            leftLayout = view.findViewById(R.id.chat_left);
            rightLayout = view.findViewById(R.id.chat_right);
            teacherLayout = view.findViewById(R.id.chat_teacher);
        }

    }

    // 表情处理接口
    class EmotionImageGetter implements Html.ImageGetter {

        /**
         * Paint of the TextView being filled; its font height sets the icon size, so it has to be
         * set before each Html.fromHtml call.
         */
        Paint paint;

        private void setPaint(Paint paint) {
            this.paint = paint;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                // Loads the asset Emotion/<source>; a missing file throws IOException, which is
                // caught, so the method returns null for that image.
                drawable = Drawable.createFromStream(context.getAssets()
                        .open("Emotion/" + source), source);
                int size18 = StringUtils.getFontHeight(paint);
                // A font height of 0 falls back to 16 density units, e.g. density 2.0 gives a
                // 32x32 px icon; otherwise the icon is a square as tall as the font.
                if (size18 == 0){
                    drawable.setBounds(0, 0, (int) (AppEnvironment.peekInstance().getDensity() * 16),
                            (int) (AppEnvironment.peekInstance().getDensity() * 16));
                }else {
                    drawable.setBounds(0, 0, size18, size18);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return drawable;
        }
    }

    /**
     * One instance serves every row, so getView resets its paint before each fromHtml call.
     */
    EmotionImageGetter emotionGetter = new EmotionImageGetter();

    public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder msgHolder;
        // Inflates only when no recycled row is passed in; otherwise it reuses the holder saved in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_live_chat, parent, false);
            msgHolder = new MessageViewHolder(convertView);
            convertView.setTag(msgHolder);
        } else {
            msgHolder = (MessageViewHolder) convertView.getTag();
        }
        ChatMessage message = messages.get(position);
        // Newlines are turned into <br> first, because Html.fromHtml treats raw newlines as plain
        // whitespace.
        String content = TextFormatUtils.convertEmojiToImg(TextFormatUtils.convertNewlinesToBr(message
                .getMsg()));
        // Every branch sets the visibility of all three layouts, since a recycled row may still
        // show the layout of the message it held before.
        if (message.isBeSelf()) {
            msgHolder.leftLayout.setVisibility(View.GONE);
            msgHolder.teacherLayout.setVisibility(View.GONE);
            msgHolder.rightLayout.setVisibility(View.VISIBLE);
            msgHolder.rightName.setText(message.getName());
            emotionGetter.setPaint(msgHolder.rightMsg.getPaint());
            msgHolder.rightMsg.setText(Html.fromHtml(content, emotionGetter, null));
            // Identity 9 gets the teacher icon in the selected state and 12 the teaching-assistant
            // icon unselected; any other identity hides the icon, so a recycled row doesn't keep
            // an old one.
            if (message.getIdentity() == 9 || message.getIdentity() == 12) {
                msgHolder.rightIcon.setVisibility(View.VISIBLE);
                if (message.getIdentity() == 9) {
                    msgHolder.rightIcon
                            .setImageResource(R.drawable.svg_classroom_icon_teacher);
                    msgHolder.rightIcon.setSelected(true);
                } else {
                    msgHolder.rightIcon
                            .setImageResource(R.drawable.svg_classroom_icon_teaching_assistant);
                    msgHolder.rightIcon.setSelected(false);
                }
            } else {
                msgHolder.rightIcon.setVisibility(View.GONE);
            }
        } else {
            // Messages from others with identity 9 or 12 use the teacher row instead of the left
            // row, with the same icon choice as above.
            if (message.getIdentity() == 9 || message.getIdentity() == 12) {
                if (message.getIdentity() == 9) {
                    msgHolder.teacherIcon
                            .setImageResource(R.drawable.svg_classroom_icon_teacher);
                    msgHolder.teacherIcon.setSelected(true);
                } else {
                    msgHolder.teacherIcon
                            .setImageResource(R.drawable.svg_classroom_icon_teaching_assistant);
                    msgHolder.teacherIcon.setSelected(false);
                }
                msgHolder.teacherLayout.setVisibility(View.VISIBLE);
                msgHolder.leftLayout.setVisibility(View.GONE);
                msgHolder.rightLayout.setVisibility(View.GONE);
                msgHolder.teacherName.setText(message.getName());
                emotionGetter.setPaint(msgHolder.teacherMsg.getPaint());
                msgHolder.teacherMsg.setText(Html.fromHtml(content, emotionGetter, null));
            } else {
                msgHolder.leftLayout.setVisibility(View.VISIBLE);
                msgHolder.teacherLayout.setVisibility(View.GONE);
                msgHolder.rightLayout.setVisibility(View.GONE);
                msgHolder.leftName.setText(message.getName());
                emotionGetter.setPaint(msgHolder.leftMsg.getPaint());
                msgHolder.leftMsg.setText(Html.fromHtml(content, emotionGetter, null));
            }
        }
        return convertView;
    }

}
