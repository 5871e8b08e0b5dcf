/*
 * Sends push payloads the way the push service broadcasts them and checks the notices the app
 * posts. An event gives a notice carrying its downloaded pictures. An answered question gives a
 * notice whose tap opens the questions screen. A payload that is not JSON gives neither. Notices
 * are read back by the receiver's notification ids through Robolectric's shadow of the
 * notification manager.
 */
package bz.goom.peach.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import bz.goom.peach.R;
import bz.goom.peach.host.AppHost;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.qna.QnaListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push notices, as the push service broadcasts them. */
public class PushTest extends AppTestCase {

    private static NotificationManager notices() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The stub server starts first, since a payload may point at pictures on it. Then the
     * broadcast goes out on channel a2 with the payload as the data extra, and the main looper
     * runs once.
     */
    private static void push(String data) throws Exception {
        AppHost.startServer();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("bz.goom.peach.PUSH")
                .putExtra("com.parse.Channel", "a2").putExtra("com.parse.Data", data));
        AppHost.idle();
    }

    @Test
    public void anEventShowsANoticeWithItsPicturesDownloaded() throws Exception {
        String base = Constants.getBaseUrl();
        // Both picture URLs are on the stub server's base URL, so the pictures can be fetched from
        // it.
        push("{\"event\": {\"title\": \"Summer sale\", \"description\": \"Linen at 20% off\", \"image\": \"" + base
                + "/images/event.png\", \"image_big\": \"" + base + "/images/event-big.png\"}}");
        // The notice may need more than one turn of the looper, so the test polls for it.
        waitFor("event notice", () -> shadowOf(notices()).getNotification(MyCustomReceiver.EVENT_NOTIFICATION_ID) != null);
        Notification notice = shadowOf(notices()).getNotification(MyCustomReceiver.EVENT_NOTIFICATION_ID);
        assertEquals("Summer sale", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Linen at 20% off", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both the large icon and the big picture must be present on the notice.
        assertNotNull(notice.getLargeIcon());
        assertNotNull(notice.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void anAnsweredQuestionShowsANoticeThatOpensQna() throws Exception {
        push("{\"question\": {\"id\": \"1\", \"answer\": \"Orders ship within two working days.\"}}");
        waitFor("question notice", () -> shadowOf(notices()).getNotification(MyCustomReceiver.QNA_NOTIFICATION_ID) != null);
        Notification notice = shadowOf(notices()).getNotification(MyCustomReceiver.QNA_NOTIFICATION_ID);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.question_has_been_answered),
                notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Orders ship within two working days.", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notice is opened by a signed-in user; launch gets the intent saved inside the
        // notice's pending intent.
        signIn("alice@peach.test", "alice123");
        launch(shadowOf(notice.contentIntent).getSavedIntent());
        waitForScreen(QnaListFragment.class);
    }

    @Test
    public void aBrokenPayloadIsOnlyLogged() throws Exception {
        push("{not json");
        // Ten idles give the receiver 200 ms of looper time to post a notice before the test
        // checks that neither exists.
        for (int i = 0; i < 10; i++) {
            AppHost.idle();
        }
        assertNull(shadowOf(notices()).getNotification(MyCustomReceiver.EVENT_NOTIFICATION_ID));
        assertNull(shadowOf(notices()).getNotification(MyCustomReceiver.QNA_NOTIFICATION_ID));
    }
}
