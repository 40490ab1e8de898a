/*
 * Activity that streams a video from a URL passed in the launching intent, showing a buffering
 * dialog until the player is ready. onCreate logs a screen view and shows the dialog. It then
 * points the VideoView at the URL with a MediaController attached and registers an
 * OnPreparedListener that dismisses the dialog and starts playback. If any setup step throws, the
 * dialog is dismissed and the stack trace printed.
 */
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class VideoDisplay extends Activity{
	
	
	private VideoView m_videoDisplay;
	private String m_videoURL;
	private ProgressDialog m_pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_display);
		
		Tracker t = ((SessionManager)getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);
		  // Enable Advertising Features.
		  t.enableAdvertisingIdCollection(true);
		  t.setScreenName("technologies.angular.bvms.maths.VideoDisplay");
		  t.send(new HitBuilders.AppViewBuilder().build());
		
		m_videoURL = getIntent().getStringExtra("technologies.angular.bvms.maths.video_adapter_message");
       
		m_videoDisplay = (VideoView) findViewById(R.id.video_address);
		
		m_pDialog = new ProgressDialog(VideoDisplay.this);
        // Set progressbar title
        m_pDialog.setTitle("Android Video Streaming Tutorial");
        // Set progressbar message
        m_pDialog.setMessage("Buffering...");
        // Cancelable, so the user can close the dialog while buffering continues.
        m_pDialog.setCancelable(true);
        // Show progressbar
        m_pDialog.show();
       
       	try {	
       		getWindow().setFormat(PixelFormat.TRANSLUCENT);
     	    Uri video = Uri.parse(m_videoURL);
     	    m_videoDisplay.setVideoURI(video);
        MediaController mediacontroller = new MediaController(
        			VideoDisplay.this);
            // The controller's playback bar is placed against the video view.
            mediacontroller.setAnchorView(m_videoDisplay);
            
            m_videoDisplay.setMediaController(mediacontroller);
            m_videoDisplay.requestFocus();

            // Playback starts only from this callback, once the player is prepared, not right
            // after setVideoURI.
            m_videoDisplay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Close the progress bar and play the video
                public void onPrepared(MediaPlayer mp) {
                	m_pDialog.dismiss();
                	m_videoDisplay.start();
                }
            });

        } catch (Exception e) {
        	m_pDialog.dismiss();
            e.printStackTrace();
        }
	}

}
