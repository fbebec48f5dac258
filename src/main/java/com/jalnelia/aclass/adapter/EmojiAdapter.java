/*
 * Supplies an AdapterView with emoji images named by an array of asset file names. getView wraps
 * each name in an <img> tag and renders it through Html.fromHtml, whose image getter loads
 * Emotion/<name> from assets as a square 20 density units wide. Rows are recycled through a view
 * holder kept in the row's tag.
 */
package com.jalnelia.aclass.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.luck.picture.lib.R;
import com.jalnelia.aclass.utils.AppEnvironment;

import java.io.IOException;

/**
 * 表情List
 */
public class EmojiAdapter extends BaseAdapter {
    private String[] emojis;
    private Context context;

    private String tag = EmojiAdapter.class.getSimpleName();

    public static class EmojiViewHolder {
        private TextView emojiText;

        public EmojiViewHolder(View view) {
            emojiText = (TextView) view.findViewById(R.id.chat_item_emjoy);
        }


    }

    public EmojiAdapter(Context context, String[] emojis) {
        this.emojis = emojis;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The item count is the array length; the array is held as given, not copied.
        return emojis.length;
    }

    @Override
    public Object getItem(int position) {
        return emojis[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder emojiHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_chat_img, parent, false);
            emojiHolder = new EmojiViewHolder(convertView);
            convertView.setTag(emojiHolder);
        } else {
            emojiHolder = (EmojiViewHolder) convertView.getTag();
        }
        // Each position becomes a single <img src="name"/> tag, so the getter receives the bare
        // file name.
        String emoji = "<img src=\"" + emojis[position] + "\"/>";
        emojiHolder.emojiText
                .setText(Html
                        .fromHtml(emoji, emojiImageGetter, null));
        return convertView;
    }

    Html.ImageGetter emojiImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                // A missing asset throws IOException, which is caught here, and the getter returns
                // null for that image.
                drawable = Drawable.createFromStream(context.getAssets()
                        .open("Emotion/" + source), source);
                // The size is fixed rather than taken from the font, e.g. density 3.0 gives a
                // 60x60 px icon.
                drawable.setBounds(0, 0, (int) (AppEnvironment.peekInstance().getDensity() * 20),
                        (int) (AppEnvironment.peekInstance().getDensity() * 20));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };

}
