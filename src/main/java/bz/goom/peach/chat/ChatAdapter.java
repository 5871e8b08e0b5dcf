/*
 * Backs the chat ListView with an in-memory list of ChatItem and draws every row from one
 * chat_item layout that has a left half and a right half. For the user's own messages, getView
 * shows the right half with the current user's image. For everyone else's messages it shows the
 * left half with the sender's image, or a placeholder when there is none. setItems and add change
 * the list and notify the ListView.
 */
package bz.goom.peach.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.db.Preference;
import bz.goom.peach.item.CircleTransformation;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * The adapter owns this list: setItems copies entries into it and does not keep the caller's
     * list.
     */
    private ArrayList<ChatItem> items = new ArrayList<ChatItem>();

    public ChatAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps whichever half was visible last time, so the visibility of both
        // halves is set again on every call.
        if (view == null) {
            view = View.inflate(mContext, R.layout.chat_item, null);
        }
        View left = view.findViewById(R.id.left);
        View right = view.findViewById(R.id.right);
        View key;
        ChatItem item = getItem(i);
        if (item.fromMe()) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            key = right;

            ImageView image = (ImageView)key.findViewById(R.id.profile_image);
            Picasso.with(mContext).load( Preference.getInstance().getUserImageURL() ).transform(new CircleTransformation()).into(image);
        } else {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
            key = left;

            ImageView image = (ImageView)key.findViewById(R.id.profile_image);
            if( item.getImage() != null ) {
                Picasso.with(mContext).load(item.getImage()).transform(new CircleTransformation()).into(image);
            } else {
                Picasso.with(mContext).load(R.drawable.profile_placeholder).transform(new CircleTransformation()).into(image);
            }
        }
        TextView text = (TextView) key.findViewById(R.id.text);
        // A name of "x" with the text "hi" renders as "x: hi".
        text.setText( item.name + ": " + item.text );
        return view;
    }

    public void setItems(ArrayList<ChatItem> all) {
        items.clear();
        items.addAll(all);
        notifyDataSetChanged();
    }

    public void add(ChatItem chatItem) {
        items.add(chatItem);
        notifyDataSetChanged();
    }
}
