/*
 * Checks the chat dialog on the home screen. It covers history from the server, sending, and live
 * messages written to the chat store with Firebase. It also covers a new-message badge while
 * collapsed, live updates after the activity is made again, sign-up when signed out, and opening
 * expanded from an intent. The chat view is found inside whichever ChatDialog is showing, and its
 * list adapter is polled for the newest item.
 */
package bz.goom.peach.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.app.Constants;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.profile.SignUpFragment;
import bz.goom.peach.request.model.User;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Chat. */
public class ChatTest extends AppTestCase {

    /**
     * Finds the showing chat dialog among all shown dialogs and returns its chat view; the test
     * fails if none is showing.
     */
    private ChatScreenView chat() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ChatDialog && dialog.isShowing()) {
                return (ChatScreenView) dialog.findViewById(R.id.chat_screen);
            }
        }
        throw new AssertionError("no chat bubble");
    }

    /**
     * Item at the end of the adapter; the adapter must not be empty.
     */
    private static ChatItem last(ListAdapter items) {
        return (ChatItem) items.getItem(items.getCount() - 1);
    }

    @Test
    public void historySendingAndLiveMessagesWithABadgeWhileClosed() throws Exception {
        User me = signUp(true);
        // Two messages to recipient 1 are sent before launch, so they arrive as history in the
        // order sent.
        serverCall("POST", "/messages.json", "message[recipient_id]=1&message[text]=first question");
        serverCall("POST", "/messages.json", "message[recipient_id]=1&message[text]=second question");
        launch();
        final ChatScreenView chat = chat();
        final ListAdapter items = ((ListView) chat.findViewById(R.id.list)).getAdapter();
        waitFor("history", () -> items.getCount() >= 2 && "second question".equals(last(items).text));
        assertEquals("first question", ((ChatItem) items.getItem(items.getCount() - 2)).text);
        // The chat view starts out not showing.
        assertFalse(chat.isShowing());
        waitForAnswers();

        click(chat.findViewById(R.id.bubble));
        assertTrue(chat.isShowing());
        ((EditText) chat.findViewById(R.id.edit)).setText("Is the scarf in stock?");
        click(chat.findViewById(R.id.send));
        // The sent message is in the list at once, marked as from this user, before the server has
        // it.
        assertEquals("Is the scarf in stock?", last(items).text);
        assertTrue(last(items).fromMe());
        // The lambda turns the server call's checked exception into a test failure, as a
        // BooleanSupplier cannot throw.
        waitFor("sent to the server", () -> {
            try {
                return serverCall("GET", "/messages", null).contains("Is the scarf in stock?");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A message written straight to the chat store, as an answer from the other side would be.
        new Firebase(Constants.getChatUrl()).push().setValue(new ChatItem("1", "Yes, it is.", "Peach", null, 1L));
        waitFor("live answer", () -> "Yes, it is.".equals(last(items).text));
        // No new-message badge shows while the chat is open.
        assertEquals(View.GONE, chat.findViewById(R.id.new_badge).getVisibility());

        // A Back key press collapses the chat. A message that arrives then shows the badge, and
        // opening the chat clears it.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(chat.isShowing());
        new Firebase(Constants.getChatUrl()).push().setValue(new ChatItem("1", "Anything else?", "Peach", null, 2L));
        waitFor("badge while closed", () -> chat.findViewById(R.id.new_badge).getVisibility() == View.VISIBLE);

        click(chat.findViewById(R.id.bubble));
        assertEquals(View.GONE, chat.findViewById(R.id.new_badge).getVisibility());
        // A click on the background also collapses the chat.
        click(chat.findViewById(R.id.background));
        assertFalse(chat.isShowing());
    }

    @Test
    public void aChatMadeAgainWithItsActivityTakesTheLiveMessages() throws Exception {
        signUp(true);
        serverCall("POST", "/messages.json", "message[recipient_id]=1&message[text]=hello again");
        launch();
        // The first activity is torn down before a second launch, so the live message must reach
        // the chat of the new activity.
        controller.pause().stop().destroy();
        launch();
        final ListAdapter items = ((ListView) chat().findViewById(R.id.list)).getAdapter();
        waitFor("history", () -> items.getCount() > 0 && "hello again".equals(last(items).text));
        waitForAnswers();
        new Firebase(Constants.getChatUrl()).push().setValue(new ChatItem("1", "Welcome back.", "Peach", null, 3L));
        waitFor("the live message", () -> "Welcome back.".equals(last(items).text));
    }

    @Test
    public void signedOutTheBubbleLeadsToSignUp() throws Exception {
        launch();
        click(chat().findViewById(R.id.bubble));
        waitForScreen(SignUpFragment.class);
    }

    @Test
    public void aChatIntentOpensItExpanded() throws Exception {
        signUp(true);
        launch();
        assertFalse(chat().isShowing());
        // The chat intent reaches the paused, running activity through newIntent and takes effect
        // after resume.
        controller.pause();
        controller.newIntent(new Intent().putExtra("chat", true));
        controller.resume();
        AppHost.idle();
        assertTrue(chat().isShowing());
    }
}
