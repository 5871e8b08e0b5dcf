/*
 * Hosts the chat screen in a full-window translucent dialog and loads past messages into it over
 * RoboSpice each time show(boolean) is called. onCreate inflates the view and hands it the dialog
 * window, which the view later uses to switch whether the window takes input.
 */
package bz.goom.peach.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.request.MessageRequest;
import bz.goom.peach.request.model.MessageList;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ChatDialog extends Dialog {

    private ChatScreenView mView;
    private final SpiceManager mSpiceManager;

    /**
     * A failed load only shows a toast, and a null list on success leaves the current items
     * untouched.
     */
    private class MessageRequestListener implements RequestListener<MessageList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(MessageList messages) {
            if (messages != null) {
                mView.setData( messages );
            }
        }
    }

    public ChatDialog( Context context, SpiceManager spiceManager ) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Adjust-resize lets the layout shrink when the soft keyboard opens.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
        mSpiceManager = spiceManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.chat_screen );
        mView = (ChatScreenView) findViewById(R.id.chat_screen);
        mView.setWindow( getWindow() );
        mView.tryToConnect();
    }

    @Override
    public void show() {
        super.show();
    }

    public void show( boolean expandChatDialog ) {
        // This must run first, because the first show runs onCreate, which assigns mView.
        super.show();
        if( !expandChatDialog ) {
            mView.hide();
        } else {
            mView.expand();
        }
        // The fetch is skipped when no manager was given or it has not started, which leaves
        // whatever the list already holds.
        if( mSpiceManager != null && mSpiceManager.isStarted()) {
            MessageRequest request = new MessageRequest();
            mSpiceManager.execute(request, new MessageRequestListener());
        }
    }

    public void expand() {
        mView.expand();
    }

    public void bubbleClick() {
        mView.bubbleClick();
    }
}
