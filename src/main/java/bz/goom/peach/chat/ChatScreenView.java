/*
 * A chat screen that combines the floating bubble, the message dialog and a dimmed background, all
 * animated through ChatAnimation. Messages arrive two ways: a one-off history list passed to
 * setData, and a live Firebase child feed that is filtered against a stored last-seen key. Sending
 * posts a RoboSpice request, pushes to Firebase and adds to the local list. expand and hide pair
 * the animation target with the window's focus and touch flags, so setWindow must run before
 * either is called.
 */
package bz.goom.peach.chat;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.Constants;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.MessageAddRequest;
import bz.goom.peach.request.model.Message;
import bz.goom.peach.request.model.MessageList;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class ChatScreenView extends RelativeLayout {

    private View mBubble;
    private View mDialog;
    private View mBackgroundView;
    private ListView mList;
    private View mSendButton;
    private EditText mEditText;
    private ChatAdapter mChatAdapter;
    private ChatAnimation mChatAnimation;
    private Firebase ref;
    private ChildEventListener mFeedListener;
    private View mBadge;
    /**
     * Set by setWindow; expand, hide and the Back key all dereference it.
     */
    private Window mWindow;

    public ChatScreenView(Context context) {
        super(context);
        init();
    }

    public ChatScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBubble = findViewById(R.id.bubble);
        mDialog = findViewById(R.id.chat_dialog);
        mBackgroundView = findViewById(R.id.background);
        mList = (ListView) findViewById(R.id.list);

        // In normal transcript mode the list scrolls to new rows only when the last row is already
        // in view.
        mList.setTranscriptMode( AbsListView.TRANSCRIPT_MODE_NORMAL );
        mChatAdapter = new ChatAdapter( getContext() );
        mList.setAdapter(mChatAdapter);
        mSendButton = findViewById(R.id.send);
        mEditText = (EditText) findViewById(R.id.edit);
        mBadge = findViewById(R.id.new_badge);
        mBadge.setVisibility( GONE );
        mChatAnimation = new ChatAnimation(this, mBackgroundView, mBubble, mDialog, getContext());
        // Sets only the spring's target to 0 and leaves the window flags alone, since mWindow is
        // not yet set here.
        mChatAnimation.hide();
        mBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.CHAT_BUBBLE.toString());
                // The activity opens the chat only for a signed-in user.
                ((LeftAndRightActivity) ((ContextWrapper) getContext()).getBaseContext()).bubbleClick();
            }
        });
        mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.CHAT_BACKGROUND.toString());
                // Tapping the dim backdrop toggles, which closes an open dialog.
                bubbleClick();
            }
        });
        // Giving the dialog a click listener makes it clickable, so taps on it stop there instead
        // of reaching the background behind it.
        mDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable click background to hide
            }
        });

        ref = new Firebase( Constants.getChatUrl() );
        // Listens while the view is attached, so a view that is gone takes no messages.
        mFeedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {

                String lastRead = Preference.getInstance().getLastChatMessageId();
                // Keys are compared as strings, and any key equal to or ordered before the stored
                // one is dropped. For example, with the marker at "b", keys "a" and "b" are
                // skipped and "c" passes.
                if( snapshot.getName().compareTo(lastRead) <= 0 ) {
                    return;
                }
                // The marker advances before the sender filter, so the user's own messages move it
                // forward too.
                Preference.getInstance().putLastChatMessageId(snapshot.getName());

                ChatItem item = snapshot.getValue(ChatItem.class);

                // The user's own messages are skipped because sendMessageWhenConnected already
                // added them to the list; items with no sender id are shown.
                if( item.getSenderId() == null || !item.getSenderId().equals( Preference.getInstance().getUserId()) ) {
                    mChatAdapter.add(item);
                    mChatAdapter.notifyDataSetChanged();
                }
                // A message that arrives while the dialog is closed or closing lights the badge,
                // and bubbleClick clears it.
                if( !mChatAnimation.isShowing() ) {
                    mBadge.setVisibility( VISIBLE );
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled() {

            }
        };
    }

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with shouldStop on detach, so requests run only while the view is in a window.
        spiceManager.start(getContext());
        // The feed tells of every message again; the stored marker skips those already seen.
        ref.addChildEventListener(mFeedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        spiceManager.shouldStop();
        ref.removeEventListener(mFeedListener);
    }

    public void tryToConnect() {
        // Until this runs the send button has no listener; ChatDialog calls it from onCreate.
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                sendMessageWhenConnected(text);
            }
        });
    }

    private class MessageAddRequestListener implements RequestListener<Message> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Only the failure is reported; the local list entry and the Firebase entry made in
            // sendMessageWhenConnected are kept.
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Message message) {
        }
    }

    public void sendMessageWhenConnected( String text ) {
        // Logged before the empty check, so taps with an empty box are counted too.
        FlurryAgent.logEvent(ClickEvent.CHAT_SEND.toString());
        if( !TextUtils.isEmpty( text)) {
            String to="1";

            MessageAddRequest request = new MessageAddRequest(to, text);
            spiceManager.execute(request, new MessageAddRequestListener());

            mEditText.setText("");
            ChatItem chatItem = new ChatItem( Preference.getInstance().getUserId(), text,
                    Preference.getInstance().getUserName(), Preference.getInstance().getUserImageURL(), System.currentTimeMillis() );
            // The item is pushed under a new Firebase key, and the feed's echo of it is dropped by
            // the sender check in onChildAdded.
            ref.push().setValue( chatItem );
            mChatAdapter.add(chatItem);
            mList.setSelection( mChatAdapter.getCount() - 1 );
        }
    }

    public void bubbleClick() {
        if (mChatAnimation.isShowing()) {
            hide();
        } else {
            expand();
            mBadge.setVisibility( GONE );
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        // Every Back event, press or release, closes the chat and is consumed, so the dialog never
        // handles Back itself.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            hide();
            dispatched = true;
        } else {
            dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }

    public boolean isShowing() {
        return mChatAnimation.isShowing();
    }

    public void expand() {
        mChatAnimation.expand();
        // Clearing both flags lets the dialog window take focus and touches while it is open.
        mWindow.clearFlags(
                             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        );
    }

    public void hide() {
        mChatAnimation.hide();
        // With both flags set the window takes no focus or touches, so they go to the window
        // behind it.
        mWindow.addFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

    }

    public void setWindow(Window window) {
        mWindow = window;
    }


    public void setData(MessageList data) {
        ArrayList<ChatItem> items = new ArrayList<ChatItem>();
        // Walks the list from last to first, which reverses it; for three messages the indices are
        // taken as 2, 1, 0.
        for( int i = data.size() - 1; i >= 0; --i) {
            Message msg = data.get(i);

            String text = msg.getText();

            String name = "";
            String image = "";
            // With no sender, name and image stay as empty strings.
            if( msg.getSender() != null ) {
                name = msg.getSender().getName();
                image = msg.getSender().getImage();
            }

            // Each item is stamped with the current time, not the message's own time.
            ChatItem chatItem = new ChatItem(msg.getSender_id(), text, name, image, System.currentTimeMillis());
            items.add(chatItem);
        }
        mChatAdapter.setItems( items );
        // Jumps to the final row of the rebuilt list.
        mList.setSelection( items.size() - 1 );
    }
}
