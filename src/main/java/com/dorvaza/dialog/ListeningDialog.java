package com.dorvaza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvaza.R;

/**
 * Simple popup container for voice recording activity. See listening.xml for layout.
 */
public class ListeningDialog extends Dialog
{
   View    viewToLoad;

   private String    _text       = null;
   private String    _level      = null;
   private boolean   _recording  = false;

   /**
    * Constructor.
    * 
    * @param parentActivity  Parent Activity that instantiated this Dialog.
    */
   public ListeningDialog (Activity parentActivity)
   {
      super (parentActivity);
      
      
      Log.e("Listing","in Lisening Dialog method");
      
      //Remove the title bar
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      //Inflate the UI from XML
      LayoutInflater	inflater = LayoutInflater.from(parentActivity);

      // Inflated with no parent, so layout attributes on the root of listening.xml are not applied
      // by the inflater.
      viewToLoad = inflater.inflate(R.layout.listening, null);

      //Set the view to be displayed in this Dialog 
      setContentView(viewToLoad);
      
      //Set our parent
      setOwnerActivity(parentActivity);
      
      //Allow for the user to exit this Dialog.
      setCancelable(true);
      
      //Position the Dialog at the bottom of the screen
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.gravity = Gravity.BOTTOM;
      
      //Give the Dialog a width so the user can see relevant info
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
   }   

   /**
    * Sets listening status text to display.
    * 
    * @param text Text to show as listening status. 
    */
   public void setText (String text)
   {
      _text = text;
      
      // The value is stored even when the view is not found, so prepare() can show it later.
      TextView  textView   = (TextView) findViewById(R.id.text_listeningStatus);
      
      if (textView != null)
      {
         textView.setText(text);
      }
   }
   
   /**
    * Sets recording level text to display.
    * 
    * @param level Text to show as recording level. 
    */
   public void setLevel (String level)
   {
      _level = level;
      
      TextView  textView   = (TextView) findViewById(R.id.text_recordLevel);
      
      textView.setText(level);
   }

   /**
    * Sets recording status. Updates the locally stored value, does not update UI.
    * 
    * @param record Pass true to recording status, false to not recording.
    */
   public void setRecording (boolean record)
   {
      _recording = record;      
   }

   /**
    * Retrieves the text currently being displayed.
    * 
    * @return Currently displayed text.
    */
   public String getText ()
   {
      return _text;
   }
   
   /**
    * Retrieves the recording level currently being displayed.
    * 
    * @return Currently displayed text.
    */
   public String getLevel ()
   {
      return _level;
   }

   /**
    * Retrieves the current recording status.
    * 
    * @return true indicates that recording is in recording state.
    */
   public boolean isRecording ()
   {
      return _recording;
   }
   
   /**
    * Enables or disables stoppability. Be aware that if set to false, you 
    * need to provide some  other way to stop recording.
    * 
    * @param stoppable   true enables stopping,false disables. 
    */
   public void setStoppable (boolean stoppable)
   {
      Button   button   = (Button) findViewById(R.id.btn_listeningStop);
      
      setButtonEnabled(button, stoppable);
   }

   /**
    * Sets a buttons enabled state.
    * 
    * @param button     Button to work with. 
    * 
    * @param enable     If true, the button will be enabled, and the click event will fire. If false, the 
    *                   button will be disabled, and will not respond to user interaction.
    */
   private void setButtonEnabled (Button button, boolean enable)
   {
      if (button != null)
      {
         button.setEnabled(enable);
      }
   }
   
   /**
    * Resets and prepares this Dialog for recording. Sets up handlers and such.
    * 
    * @param clickListener  Listener for when Stop button is clicked.
    */
   public void prepare (View.OnClickListener clickListener)
   {
      // Re-shows the last text given to setText. With none given, the layout's own text stays.
      if (_text != null)
      {
         setText(_text);
      }
      
      // Clears any level left from an earlier session.
      setLevel("");
      
      // Only setRecording sets this to true; the dialog itself never does.
      _recording = false;
      
      Button   stopButton  = (Button) findViewById(R.id.btn_listeningStop);
      
      // Re-enabled on every prepare because setStoppable(false) may have disabled it during an
      // earlier use.
      setButtonEnabled(stopButton, true);
      // Replaces any earlier listener, so only the most recent caller of prepare is notified.
      stopButton.setOnClickListener(clickListener);
   }  
}
