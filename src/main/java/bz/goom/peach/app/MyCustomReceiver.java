/*
 * Turns push broadcasts into system notifications. onReceive parses the JSON in the com.parse.Data
 * extra and starts a background AsyncTask for it. The task maps an "event" string with Jackson to
 * an Event, or a "question" string to a Question, and posts the matching notification. While the
 * task runs, onReceive logs the action, the channel and every key. Both notifications open
 * LeftAndRightActivity in a fresh task; the question one carries its id, and the event one
 * downloads its images.
 */
package bz.goom.peach.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import bz.goom.peach.R;
import bz.goom.peach.request.model.Event;
import bz.goom.peach.request.model.Question;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
	private static final String TAG = "MyCustomReceiver";
	/**
	 * Each id serves as both the notification id and the pending-intent request code. A new event
	 * notification replaces the earlier event one, a new question replaces the earlier question,
	 * and the two kinds never replace each other.
	 */
	public static final int EVENT_NOTIFICATION_ID = 88;
	public static final int QNA_NOTIFICATION_ID = 89;

    @Override
    public void onReceive(final Context context, Intent intent) {
	    try {
	      String action = intent.getAction();
	      String channel = intent.getStringExtra("com.parse.Channel");
	      // Data that is not valid JSON lands in the outer catch, and nothing is posted.
	      final JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
	      
	      // onReceive runs on the main thread, where the image download's network I/O cannot run,
	      // so mapping and posting move to a background task.
	      new AsyncTask<Void, Void, Void>(){
	    	  
	    	@Override
	    	protected Void doInBackground(Void... params) {
	    		try {
			    	// "event" is checked first, so a payload with both keys posts only the event.
			    	// A payload with neither key posts nothing, and parse failures are only
			    	// printed.
			    	if(json.has("event")){
						ObjectMapper mapper = new ObjectMapper();
			    		Event event = mapper.readValue(json.getString("event"), Event.class);
				    	showNotification(context, event);
				    }else if(json.has("question")){
						ObjectMapper mapper = new ObjectMapper();
			    		Question question = mapper.readValue(json.getString("question"), Question.class);
				    	showNotification(context, question);
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            	return null;
            }

        }.execute();
	    	    
	      // This logging runs right after execute, alongside the background work.
	      Log.d(TAG, "got action " + action + " on channel " + channel + " with:");
	      Iterator itr = json.keys();
	      while (itr.hasNext()) {
	        String key = (String) itr.next();
	        Log.d(TAG, "..." + key + " => " + json.getString(key));
	      }
	    } catch (JSONException e) {
	      Log.d(TAG, "JSONException: " + e.getMessage());
	    }
    }
    
    private void showNotification(Context context, Question question){
    	Intent intent = new Intent(context, LeftAndRightActivity.class);
    	// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK restarts
    	// the activity, so its onCreate reads the "question" extra.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	intent.putExtra("question", question.getId());
    	// Its own request code keeps this pending intent apart from the event's, so FLAG_UPDATE_CURRENT
    	// replaces only an earlier question's extras.
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, QNA_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	String title = context.getString(R.string.question_has_been_answered);
    	Notification.Builder builder = new Notification.Builder(context);
    	// Shows the answer as text with the default sound, vibration and lights, and removes the
    	// notification when it is tapped.
    	builder.setContentTitle(title)
    			.setContentText(question.getAnswer())
    			.setSmallIcon(R.drawable.ic_launcher)
    			.setContentIntent(pendingIntent)
    			.setTicker(title)
    			.setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
       
    	NotificationManager mNotificationManager =
    		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		mNotificationManager.notify(QNA_NOTIFICATION_ID, builder.getNotification());
    		
    }
    
    
    private void showNotification(Context context, Event event){
    	Notification.Builder builder = new Notification.Builder(context);
    	Intent eventIntent = new Intent(context, LeftAndRightActivity.class);
    	eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	PendingIntent notifyIntent = PendingIntent.getActivity(context, EVENT_NOTIFICATION_ID, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	int notificationId = EVENT_NOTIFICATION_ID;
    	// The large icon is square, with notification_large_size used for both sides.
    	int w = context.getResources().getDimensionPixelSize(R.dimen.notification_large_size);
    	int h = context.getResources().getDimensionPixelSize(R.dimen.notification_large_size);
    	Bitmap aBitmap = getBitmapFromURL(context, event.getImage(), w, h);
    			builder.setContentTitle(event.getTitle())
    			.setContentText(event.getDescription())
    			.setSmallIcon(R.drawable.ic_launcher)
    			.setLargeIcon(aBitmap)
    			.setContentIntent(notifyIntent)
    			.setTicker(event.getTitle())
                .setAutoCancel(true);

    	// BigPictureStyle exists only from Jelly Bean on. There a second download fetches
    	// getImage_big, scaled to the big-picture size; older devices get the plain notification.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		    w = context.getResources().getDimensionPixelSize(R.dimen.notification_big_picture_width);
    	    	h = context.getResources().getDimensionPixelSize(R.dimen.notification_big_picture_height);
    		    builder.setStyle(new Notification.BigPictureStyle().setSummaryText(event.getDescription())
    		    .bigPicture(getBitmapFromURL(context, event.getImage_big(), w, h)));
    	}
    	
    	NotificationManager mNotificationManager =
    		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		mNotificationManager.notify(notificationId, builder.getNotification());
    	
    }
    
    
    /**
     * Downloads and scales the image to w by h pixels; returns null on a network error or what is
     * no picture, and the notification is then shown without that picture.
     */
    public Bitmap getBitmapFromURL(Context context, String strURL, int w, int h) {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // returns null.
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap == null ? null : Bitmap.createScaledBitmap(myBitmap, w, h, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released after both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
