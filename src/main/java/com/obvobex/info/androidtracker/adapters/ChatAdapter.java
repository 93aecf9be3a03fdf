/*
 * Shows a time-ordered list of chat messages in a RecyclerView, using one row layout for the
 * device user's own messages and another for everyone else, and groups the rows under sticky
 * headers, one per calendar day. The list held in messagesList drives everything: the item count,
 * the view type (found by comparing each sender with the user ID stored in the app's prefs), the
 * per-day header IDs and the row binding. Binding a row also has side effects. It marks other
 * users' unread messages as read through ChatDBHelper, and it hides a sender's name and time when
 * that sender's next message follows within fifteen minutes.
 */
package com.obvobex.info.androidtracker.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.obvobex.info.androidtracker.R;
import com.obvobex.info.androidtracker.app.TrackerApp;
import com.obvobex.info.androidtracker.db.chat.ChatDBHelper;
import com.obvobex.info.androidtracker.models.ChatMessage;
import com.obvobex.info.androidtracker.models.ChatUser;
import com.obvobex.info.androidtracker.utils.DateStringFormatUtils;
import com.obvobex.info.androidtracker.utils.UserColorAssigner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> implements StickyHeaderAdapter<ChatAdapter.HeaderHolder> {

    /**
     * 15 * 60 * 1000 = 900,000 milliseconds, the largest gap between two messages from the same
     * sender that still lets the earlier row drop its name-and-time label.
     */
    private static final int FIFTEEN_MINUTES = 15 * 60 * 1000;

    /**
     * The ordinals (SELF = 0, OTHER = 1) are the view-type ints that getItemViewType returns and
     * that onCreateViewHolder and onBindViewHolder compare against.
     */
    private enum MessageType {
        SELF, OTHER,
    }

    private final TrackerApp app;
    private LinkedList<ChatMessage> messagesList;
    private final UserColorAssigner userColorAssigner;

    /**
     * Appends at the end without sorting, so the message should be no older than the current last
     * one. Otherwise it breaks the timestamp order that the day headers and the grouping check
     * rely on.
     */
    public void addMessage(final ChatMessage message) {
        messagesList.add(message);
        notifyItemInserted(messagesList.size() - 1);
    }

    /**
     * Changes the caller's list: any message that is already held (by equals) is removed from it
     * before the rest are appended.
     */
    public void addMessages(final LinkedList<ChatMessage> messages) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage m = messages.get(i);
            if (messagesList.contains(m)) {
                messages.remove(m);
                // Steps the index back because removing an element shifts the later ones left by
                // one. Without this, the element that moves into slot i would never be checked.
                i--;
            }
        }
        messagesList.addAll(messages);

        //To ensure sorted!!
        Collections.sort(messagesList, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                return Long.valueOf(o1.timestamp).compareTo(o2.timestamp);
            }
        });

        // A full refresh is used because sorting can move the new messages to any position, not
        // just the end.
        notifyDataSetChanged();
    }

    public LinkedList<ChatMessage> getItems() {
        return messagesList;
    }


    /**
     * Gives every message from the same local calendar day the same ID, that day's midnight in the
     * default time zone. For example, messages at 09:10 and 14:30 on the same day both return that
     * day's 00:00:00.000 in milliseconds, so the decoration draws one header above both.
     */
    @Override
    public long getHeaderId(int position) {
        //Return header id to condense messages under dates
        ChatMessage message = (ChatMessage) getItems().get(position);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(message.timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long timestamp_for_midnight = calendar.getTimeInMillis();

        return timestamp_for_midnight;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_header_layout, parent, false);

        return new HeaderHolder(view);
    }

    /**
     * Turns the header ID back into a Date, so the label describes the day rather than the time of
     * the message.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        String dateStringForHeaders = DateStringFormatUtils.shortRelativeToToday(
                app, new Date(getHeaderId(position)), false
        );

        // Upper-cases only the first character of the relative label. This needs a non-empty
        // string, since substring(0, 1) throws on an empty one.
        dateStringForHeaders =
                dateStringForHeaders.substring(0, 1).toUpperCase() +
                        dateStringForHeaders.substring(1);

        viewholder.title.setText(dateStringForHeaders);
    }

    class HeaderHolder extends RecyclerView.ViewHolder{

        TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(butterknife.R.id.title);
        }
    }

    /**
     * Keeps the passed list itself as messagesList, so getItems and the add methods work on the
     * caller's object.
     */
    public ChatAdapter(Context context, LinkedList<ChatMessage> chatMessages) {
        this.app = (TrackerApp) context.getApplicationContext();
        this.messagesList = new LinkedList<>();
        userColorAssigner = new UserColorAssigner(app);

        messagesList = chatMessages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == MessageType.SELF.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_self_message_row, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_message_row, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage chatMessage = messagesList.get(position);

        holder.message.setText(chatMessage.message);

        String timeString = getAppropriateTimeString(chatMessage.timestamp);

        if (getItemViewType(position) == MessageType.SELF.ordinal()) {
            holder.nameAndTime.setText(timeString);
        } else {
            ChatUser sender = app.getChatUsers().get(chatMessage.userID);
            if (sender != null) {
                String senderName = sender.fullname;
                holder.nameAndTime.setText(senderName + " • " + timeString);
            } else {
                holder.nameAndTime.setText("User" + chatMessage.userID + " • " + timeString);
            }
        }
        // Reset to VISIBLE on every bind because recycled holders may still be GONE from an
        // earlier row.
        holder.nameAndTime.setVisibility(View.VISIBLE);

        if (position < getItemCount() - 1) {
            //Has next message
            final ChatMessage nextMessage = messagesList.get(position + 1);
            // With messages from one sender at 10:00, 10:05 and 10:30, the first is hidden
            // (5-minute gap) and the second is shown (25-minute gap). The third is shown because
            // it has no next message, so the label ends up on the last message of each run.
            if (chatMessage.userID == nextMessage.userID &&
                    (nextMessage.timestamp - chatMessage.timestamp) < FIFTEEN_MINUTES) {

                //Hide name and timestamp to reduce clutter
                holder.nameAndTime.setVisibility(View.GONE);
            }
        }

        if (getItemViewType(position) == MessageType.OTHER.ordinal()) {
            //Mark messages from other users as read
            final ChatDBHelper chatDBHelper = ChatDBHelper.getInstance(app);
            // Writes only when the state is not already READ, but this runs each time an unread
            // row from another user is bound.
            if (chatMessage.state != ChatDBHelper.MessageState.READ) {
                chatDBHelper.updateState(chatMessage, ChatDBHelper.MessageState.READ);
            }
        }

        // The spacer is shown only on the final row. Because addMessage notifies only the inserted
        // position, the previous last row is not rebound at that time.
        if (position == getItemCount() - 1) {
            //Last Message
            holder.extraSpace.setVisibility(View.VISIBLE);
        } else {
            holder.extraSpace.setVisibility(View.GONE);
        }

        // findViewById returns null when the inflated layout has no bubbleColor view, so only such
        // layouts get tinted.
        if (holder.colorBubble != null) {
            int userColor = userColorAssigner.getUserColor(chatMessage.userID);

            // setBackgroundTintList exists from API 21. Older devices instead replace the whole
            // background with a flat color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.colorBubble.setBackgroundTintList(ColorStateList.valueOf(userColor));
            } else {
                holder.colorBubble.setBackgroundColor(userColor);
            }
        }
    }

    /**
     * Picks the format by checking year, then month, then day against now, using 12-hour time with
     * an AM/PM marker. A message from day 3, when today is day 20 of the same month and year,
     * fails the year and month checks and gets the weekday-name format, however many weeks back
     * that is.
     */
    private String getAppropriateTimeString(long timestamp) {
        Calendar currTime = Calendar.getInstance();
        Calendar msgTime = Calendar.getInstance();
        msgTime.setTimeInMillis(timestamp);

        String returnString;

        if (msgTime.get(Calendar.YEAR) < currTime.get(Calendar.YEAR)) {
            //Display entire date Eg. 20/Nov/2016 - 09:50AM
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd/MMM/yyyy - hh:mma", Locale.getDefault()
            );
            returnString = format.format(new Date(timestamp));

        } else if (msgTime.get(Calendar.MONTH) < currTime.get(Calendar.MONTH)) {
            //Display Month Eg. 13 May - 09:50AM
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd MMMM - hh:mma", Locale.getDefault()
            );
            returnString = format.format(new Date(timestamp));

        } else if (msgTime.get(Calendar.DAY_OF_MONTH) < currTime.get(Calendar.DAY_OF_MONTH)) {
            //Display day Eg. Sunday 09:50AM
            SimpleDateFormat format = new SimpleDateFormat(
                    "EEEE hh:mma", Locale.getDefault()
            );
            returnString = format.format(new Date(timestamp));

        } else {
            //Today just display time Eg. 09:50AM
            SimpleDateFormat format = new SimpleDateFormat(
                    "hh:mma", Locale.getDefault()
            );
            returnString = format.format(new Date(timestamp));
        }

        return returnString;
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messagesList.get(position);

        // Sender IDs are compared as primitives with ==, and a match means the row uses the self
        // layout.
        if (app.getPrefs().getUserID() == message.userID) {
            //Sent by device user
            return MessageType.SELF.ordinal();
        }
        return MessageType.OTHER.ordinal();
    }

    /**
     * Looks up the four views once when the holder is created, so binding only sets their values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView message;
        TextView nameAndTime;
        View extraSpace;
        RelativeLayout colorBubble;

        ViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.txtMessage);
            nameAndTime = (TextView) itemView.findViewById(R.id.txtNameAndTime);
            extraSpace = (View) itemView.findViewById(R.id.extraSpaceView);
            colorBubble = (RelativeLayout) itemView.findViewById(R.id.bubbleColor);
        }
    }
}
