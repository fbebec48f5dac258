/*
 * Pages chat messages by channel in a ViewPager; each ChatChannel owns a prebuilt ListView, its
 * message list and a ChatMessageAdapter over that list. The constructor adds channel 0 as the
 * selected first page. dispatchMessage appends each message to the channel whose id equals its
 * group id, trims the list, refreshes the adapter and scrolls to the newest message unless that
 * list was dragged recently. instantiateItem attaches the channel's ListView and records drag
 * times.
 */
package com.jalnelia.aclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.common.entity.ChatMessage;
import com.luck.picture.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ChatPagerAdapter extends PagerAdapter {

    public static class ChatChannel {
        public int channelId;
        public String title;
        public int unreadCount;
        public boolean selected;
        /**
         * Page index of the channel, set when it is picked in GroupSelectDialog.
         */
        public int position;
        public long lastTouchTime;
        /**
         * Built once in addChannel and reused each time the pager attaches the page again.
         */
        ListView listView;
        ChatMessageAdapter messageAdapter;
        List<ChatMessage> messages;

        public ChatChannel() {
        }

        public ChatChannel(String title, int id) {
            channelId = id;
            this.title = title;
        }
    }

    /**
     * Once a channel holds this many, the oldest message is dropped before each add, so a list
     * peaks at 100.
     */
    private int maxMessageCount = 100;
    /**
     * channels and listViews grow together in addChannel, so index i in both refers to the same
     * channel.
     */
    List<ChatChannel> channels = new ArrayList<>();
    List<ListView> listViews = new ArrayList<>();
    private Context context;
    // 最后触摸事件的消息不滚动
    private long autoScrollIntervalMs = 5000l;

    /**
     * Ignores a channel id that is already present, and also an empty title; otherwise
     * notifyDataSetChanged makes the pager pick up the new page count.
     */
    public void addChannel(String title, int channelId) {
        for (ChatChannel channel : channels) {
            if (channel.channelId == channelId) {
                return;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            ChatChannel channel = new ChatChannel(title, channelId);
            ListView lv = (ListView) View.inflate(context, R.layout.pager_chat_list, null);
            channel.listView = lv;
            channel.messages = new ArrayList<>();
            channel.messageAdapter = new ChatMessageAdapter(context, channel.messages);
            lv.setTag(channel);
            channels.add(channel);
            listViews.add(lv);
            notifyDataSetChanged();
        }

    }

    public ChatPagerAdapter(Context context) {
        this.context = context;
        addChannel(context.getString(R.string.message_all_channel), 0);
        channels.get(0).selected = true;
    }

    public int getChannelId(ChatMessage message) {
        // A null message maps to channel 0; otherwise the group id is the channel id.
        if (message != null) {
            return message.getGroupId();
        }
        return 0;
    }

    public void dispatchMessage(ChatMessage message) {
        int channel_id = getChannelId(message);
        for (ListView lv : listViews) {
            if (lv.getTag() == null) {
                continue;
            }
            ChatChannel channel = (ChatChannel) lv.getTag();
            if (channel.channelId == channel_id) {
                // Trims before adding, so size stays at 100 after the cap is reached.
                if (channel.messages.size() >= maxMessageCount) {
                    channel.messages.remove(0);
                }
                channel.messages.add(message);
                channel.messageAdapter.notifyDataSetChanged();
                // Auto-scrolls only if the last drag was more than 5000 ms ago, e.g. a drag at t
                // and a message at t+3000 leave the list in place, while one at t+6000 scrolls;
                // lastTouchTime starts at 0, so an untouched list always scrolls.
                if (System.currentTimeMillis() - channel.lastTouchTime >
                        autoScrollIntervalMs) {
                    channel.listView.smoothScrollToPosition(channel.messages.size() - 1);
                }
            }
        }
    }

    public List<ChatChannel> getChannels() {
        return channels;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching leaves the ListView in its channel, so instantiateItem can add it again.
        container.removeView((View) object);
    }

    public int getChannelIdAt(int currentItem) {
        // Returns 0 only for a null entry; an index outside the list throws from List.get.
        if (channels.get(currentItem) == null) {
            return 0;
        }
        return channels.get(currentItem).channelId;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ChatChannel channel = channels.get(position);
        ListView lv = channel.listView;
        container.addView(lv);
        lv.setAdapter(channel.messageAdapter);
        // Only ACTION_MOVE counts as a touch for the scroll pause; returning false lets the
        // ListView still handle the event.
        lv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                channel.lastTouchTime = System.currentTimeMillis();
            }
            return false;
        });
        return lv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself.
        return view == object;
    }

}
