/*
 * Shows incoming text messages one at a time in a floating popup, with a list of stored reply
 * texts ("macros") that can be sent to the current sender with one tap. onCreate reads preferences
 * and applies the theme, seeds the macro database on first run, builds the popup, and loads the
 * queued messages from the launching intent; it then fills the views and posts displayPopup so the
 * popup appears once the activity's own view is attached. The queue is three parallel lists
 * (contactNumbers, messages, dates) indexed by whichMSG, with msgSize as their count. The Dismiss
 * button steps through the queue, and onNewIntent appends to it. contactNumber is the recipient
 * that send, launchSMS and the contact picker read or replace. Any dismissal of the popup reaches
 * onDismiss, which finishes the activity, so the popup and the activity end together.
 */
package com.jalvino.smsoneclickreply;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AndroidPopupWindowActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
      SharedPreferences.OnSharedPreferenceChangeListener, PopupWindow.OnDismissListener {

   /**
    * Intent extra keys, public so other classes can fill them; each names an ArrayList of strings,
    * and entry i of the three lists describes the same message.
    */
   public static final String				CONTACT				= "Contact";
   public static final String				MESSAGE				= "Thetext";
   public static final String				DATE				= "DATE";

   private static final String			CONTACT_NAME		= "ContactName";
   /**
    * Placeholder shown as the contact when no message extras arrived; send refuses to text it and
    * launchSMS leaves out the address for it.
    */
   private static final String			SOCR				= "SMS One Click Reply";
   private static final int				REQUEST_CODE		= 14;
   private static final String			BLACK				= "Black";
   private static final String			BLUE				= "Blue";
   private static final String			WHITE				= "White";
   private static final String			TRANSPARENT			= "Transparent";
   private static final String			PINK				= "Pink";
   /**
    * Preference key for whether the text message receiver is enabled; both readers default it to
    * true.
    */
   private static final String			RECEIVER_ENABLED	= "receiverEnable";

   private static final String			CONTACT_NUMBER		= null;
   /**
    * Request code for the contact picker started from the badge, matched in onActivityResult.
    */
   private final static int				CONTACT_PICKER_RESULT= 1001;
   /**
    * Tag passed to every Log call in this class.
    */
   private String						BRIAN				= "OneClick";
   private PopupWindow					popupWindow;
   private View							popupView;
   private QuickContactBadge			badge;
   private boolean						receiverEnabled;
   private String						contactName			= null;
   private String						message				= null;
   private String						date				= null;
   private String						thread				= null;
   private String						colorTheme;
   private ButtonEnum					buttonEnum;
   private DatabaseHelper				dataBase;
   private SharedPreferences			prefs;
   private ListView					mainListView;

   /**
    * Index of the macro being acted on, which is also its database index. List clicks, onClick and
    * editText set it; the Save button of the edit dialog reads it back through getMacroId.
    */
   private int							macroId				= 0;
   /**
    * Number of queued messages. For example, 3 queued messages give msgSize 3 and whichMSG values
    * 0, 1 and 2; Dismiss closes the activity when whichMSG reaches 3.
    */
   private int							msgSize				= 0;
   private int							whichMSG			= 0;

   /**
    * Adapter over macroList; positions in macroList must match database indexes, because clicks
    * pass the list position straight to the database.
    */
   private ArrayAdapter<String>		listAdapter;
   private List<TextView>				buttonArray;
   private List<ImageButton>			editButtonArray;
   private AlertDialog					alertDialog;
   private ArrayList<String>			macroList;

   /**
    * Parallel queues from the intent extras, grown by onNewIntent; DISMISS reads them at whichMSG.
    */
   private ArrayList<String>			contactNumbers		= null;
   private ArrayList<String>			messages			= null;
   private ArrayList<String>			dates				= null;
   /**
    * Current recipient; it starts as the placeholder and is replaced from the intent, by stepping
    * through the queue, or by the contact picker.
    */
   private String						contactNumber		= SOCR;
   private Button						btnDismiss;
   private TextView					textViewContact;
   private TextView					textViewMsg;
   private TextView					textViewDate;
   private AdView						adView;

   // ==============================================================================           
   // ON CREATE
   // ==============================================================================

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      buttonArray = new ArrayList<TextView>();
      editButtonArray = new ArrayList<ImageButton>();
      macroList = new ArrayList<String>();

      // Listening lets theme and receiver changes made in the settings screen apply while this
      // activity lives; onDestroy unregisters it.
      prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      prefs.registerOnSharedPreferenceChangeListener(this);
      // getPrefs must run first because themeChooser reads colorTheme; themeChooser also sets the
      // content view that displayPopup later anchors to.
      getPrefs();
      themeChooser();
      Log.d(BRIAN, "-------------------Theme set to " + colorTheme);

      // Called only for its logging; the result is ignored.
      isTextingAppInForeground();

      dataBase = DatabaseHelper.getInstance(this);
      // On first run the nine default macros are written before anything reads the macro count
      // below.
      if (!dataBase.doesDatabaseExist(this)) {
         Log.d(BRIAN, "Database file not detected. Creating the default one.");
         Toast toast = Toast.makeText(this, "First time running. Creating default macro database...", Toast.LENGTH_LONG);
         toast.setGravity(Gravity.TOP, 25, 400);
         toast.show();
         createMacroDbaseDefault();
      }

      // Builds popupWindow; every later lookup through popupWindow.getContentView() depends on
      // this running first.
      initViews();

      Intent intent = getIntent();

      // Either key takes this branch, which then reads all three lists and their first entries.
      // The sender must therefore supply all three, each non-empty and of the same length.
      if (intent.hasExtra(CONTACT) || intent.hasExtra(MESSAGE)) {
         contactNumbers = intent.getStringArrayListExtra(CONTACT);
         Log.d(BRIAN, "contactNumbers read ok.");
         messages = intent.getStringArrayListExtra(MESSAGE);
         dates = intent.getStringArrayListExtra(DATE);
         // The queue length is taken from the contact list alone.
         msgSize = contactNumbers.size();
         contactNumber = contactNumbers.get(0);
         message = messages.get(0);
         date = dates.get(0);
      }

      else {
         // No extras: a single placeholder entry whose date line reports whether the receiver is
         // listening or disabled. With msgSize 1, the first Dismiss press closes the popup.
         contactNumber = SOCR;
         message = getResources().getString(R.string.firstmsg);
         if (receiverEnabled) {
            date = getResources().getString(R.string.listening);
         } else {
            date = getResources().getString(R.string.disable);
         }

         msgSize = 1;
         contactNumbers = new ArrayList<String>();
         messages = new ArrayList<String>();
         dates = new ArrayList<String>();
         contactNumbers.add(contactNumber);
         messages.add(message);
         dates.add(date);
      }

      Log.d(BRIAN, "msg length=" + message.length());
      // Must follow the branch above, since initButtons reads msgSize to decide whether to show
      // the counter.
      initButtons();

      //*********************** display the ad view *******************//
      adView = (AdView) popupWindow.getContentView().findViewById(R.id.adView);

      // Initiate a generic request to load it with an ad
      AdRequest adRequest = new AdRequest.Builder().build();

      // The ad view lives inside the popup layout, not the activity layout.
      Log.d(BRIAN, "OK NOW LOAD AD");
      adView.loadAd(adRequest);

      ////   END of AD VIEW/////////////////////

      updateContact();

      // The date and message views are kept in fields because the DISMISS case rewrites them for
      // each queued message.
      textViewDate = (TextView) popupWindow.getContentView().findViewById(R.id.date);
      textViewDate.setText(date);

      textViewMsg = (TextView) popupWindow.getContentView().findViewById(R.id.textmsg);
      textViewMsg.setText(message);

      mainListView = (ListView) popupWindow.getContentView().findViewById(R.id.mainListView);

      // Macros are read by index 0 to count-1, so list position i equals database index i.
      int macroCount = (int) dataBase.count();
      for (int i = 0; i < macroCount; i++) {
         macroList.add(dataBase.getMacro(i));
      }

      listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, macroList);
      mainListView.setClickable(true);
      mainListView.setOnItemClickListener(this);
      mainListView.setOnItemLongClickListener(this);
      mainListView.setLongClickable(true);
      // Short taps send a macro and long presses edit it, both handled by this activity.
      mainListView.setAdapter(listAdapter);

      // Ties the activity's lifetime to the popup; see onDismiss.
      popupWindow.setOnDismissListener(this);

      // Posted last, after every view inside the popup has its content.
      displayPopup();
   }

   // ==============================================================================           
   // END OF ON CREATE   
   // ==============================================================================

   private void initViews() {

      // Inflated without a parent because the view becomes the content of a PopupWindow, not part
      // of the activity layout.
      LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
      popupView = layoutInflater.inflate(R.layout.popup, null);

      // The WRAP_CONTENT size is replaced just below by a fixed size.
      popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

      // Fixed size of 320 by 430 density-independent pixels. At density 2.0 this is 640 by 860
      // pixels; at density 1.5 it is 480 by 645 pixels (Math.round(644.99...) is 645).
      float scale = this.getResources().getDisplayMetrics().density;
      int popupWidth = Math.round(320 * scale);
      int popupHeight = Math.round(430 * scale);

      popupWindow.setTouchable(true);
      // Focusable so the popup gets key input; outside touches are not delivered to it.
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(false);
      popupWindow.setHeight(popupHeight);
      popupWindow.setWidth(popupWidth);
   }

   /**
    * Each button gets a ButtonEnum tag, and onClick switches on that tag. Any view given this
    * activity as click listener must carry a ButtonEnum tag.
    */
   private void initButtons() {
      ImageButton btnSettings = (ImageButton) popupWindow.getContentView().findViewById(R.id.settings);
      btnSettings.setOnClickListener(this);
      btnSettings.setTag(ButtonEnum.SETTINGS);
      ImageButton btnAdd = (ImageButton) popupWindow.getContentView().findViewById(R.id.add);
      btnAdd.setOnClickListener(this);
      btnAdd.setTag(ButtonEnum.ADD);
      ImageButton launchSMS = (ImageButton) popupWindow.getContentView().findViewById(R.id.launchsms);
      launchSMS.setOnClickListener(this);
      launchSMS.setTag(ButtonEnum.LAUNCH_SMS);
      ImageButton sort = (ImageButton) popupWindow.getContentView().findViewById(R.id.sort);
      sort.setOnClickListener(this);
      sort.setTag(ButtonEnum.SORT);
      btnDismiss = (Button) popupWindow.getContentView().findViewById(R.id.dismiss);
      btnDismiss.setOnClickListener(this);
      btnDismiss.setTag(ButtonEnum.DISMISS);
      Log.d(BRIAN, "whichMSG=" + whichMSG);
      // With one message the button keeps its layout look; with more it becomes a counter such as
      // "1/3".
      if (msgSize > 1) {
         updateDismissBtn();
      }
   }

   private void displayPopup() {
      // Posting defers showing until the activity's view is attached, since showAtLocation needs
      // that view's window. onNewIntent calls this method again.
      findViewById(R.id.popup_base).post(new Runnable() { // run on ui thread
         @Override
         public void run() {
            if (isFinishing()) { // finish() has been called before we are able to display the popup, so skip it to avoid a crash
               return;
            }
            thread = Thread.currentThread().getName();

            try {
               popupWindow.setBackgroundDrawable(new BitmapDrawable());

               popupWindow.showAtLocation((View) findViewById(R.id.popup_base), Gravity.CENTER, 0, 0);
               Log.d(BRIAN, "PopupWindow displayed.");
            } catch (Exception e) {
               Log.d(BRIAN, "PopupWindow displayed exception");
               finish();
            }
         }
      });
   }

   private void getPrefs() {
      // Defaults are receiver enabled and the Blue theme; the theme is stored under the "listPref"
      // key.
      receiverEnabled = prefs.getBoolean(RECEIVER_ENABLED, true);
      colorTheme = prefs.getString("listPref", BLUE);
      Log.d(BRIAN, "Get Prefs: Receiver Enabled=" + receiverEnabled + ". Theme=" + colorTheme);
   }

   /**
    * Removes the close icon and shows red position text. For example, whichMSG 1 of msgSize 4
    * shows "2/4".
    */
   private void updateDismissBtn() {
      btnDismiss.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      btnDismiss.setTextColor(getResources().getColor(R.color.red));
      btnDismiss.setTextSize(18);
      btnDismiss.setText((whichMSG + 1) + "/" + msgSize);
      Log.d(BRIAN, "Dismiss button updated");
   }

   // Only logs the running processes; always reports true.
   public boolean isTextingAppInForeground() {
      try {
         ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
      } catch (Exception e) {

      }
      ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
      for (ActivityManager.RunningAppProcessInfo app : appList) {
         Log.d(BRIAN, "isTextingAppInForeground: " + app);
      }
      return true;
   }

   private void updateContact() {
      // Shows the display name when the lookup finds one, otherwise the raw number or placeholder
      // text. It runs again whenever contactNumber changes, rebinding the badge each time.
      contactName = getContactName(this, contactNumber);

      if (contactName == null) {
         contactName = contactNumber;
      }

      badge = (QuickContactBadge) popupView.findViewById(R.id.quickbadge);
      // The QUICKBADGE tag makes a tap on the badge open the contact picker through onClick.
      badge.setTag(ButtonEnum.QUICKBADGE);
      badge.setOnClickListener(this);

      QuickContactHelper helper = new QuickContactHelper(this, badge, contactNumber, contactName);
      helper.addThumbnail();

      textViewContact = (TextView) popupWindow.getContentView().findViewById(R.id.contact);
      textViewContact.setText(contactName + "\n");
   }

   @SuppressWarnings("unused")
   private void addMacroButton(int i) {
      setMacroId(i);

      TextView thisMacroButton = new TextView(this);
      {
         thisMacroButton.setClickable(true);
         thisMacroButton.setId(i);
         thisMacroButton.setTag(ButtonEnum.SEND);
         thisMacroButton.setGravity(Gravity.LEFT);
         thisMacroButton.setEllipsize(TextUtils.TruncateAt.END);
         thisMacroButton.setLines(2);
         thisMacroButton.setHorizontallyScrolling(false);
         thisMacroButton.setBackgroundColor(getResources().getColor(R.color.Aquamarine));

         thisMacroButton.setText(dataBase.getMacro(i));

         if (contactNumber == null) {
            thisMacroButton.setEnabled(false);
            thisMacroButton.setTextColor(getResources().getColor(R.color.sysDkGray));
         } else {
            thisMacroButton.setEnabled(true);
            thisMacroButton.setTextColor(getResources().getColor(R.color.sysGray));
         }
         thisMacroButton.setOnClickListener(this);
      }

      buttonArray.add(thisMacroButton);
   }

   /**
    * Read by the edit dialog's Save button, whose own id parameter hides editText's id.
    */
   public int getMacroId() {
      return macroId;
   }

   public void setMacroId(int macroId) {
      this.macroId = macroId;
   }

   @Override
   public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
      // The list position is used directly as the macro's database index.
      macroId = position;
      Log.d(BRIAN, "on item click position:" + position + ", id:" + id);
      boolean success = send(view, dataBase.getMacro(macroId));
      // Only a successful send closes the popup and the activity; on failure send has already
      // shown a toast and the popup stays open.
      if (success == true) {
         Log.d(BRIAN, "send success so exiting.");
         popupWindow.dismiss();
         finish();
      }
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
      macroId = position;
      Log.d(BRIAN, "Lonnngg presss position:" + position + ", id:" + id);
      // Returning true consumes the long press, so onItemClick does not also fire and send the
      // macro.
      editText(this, macroId);
      return true;
   }

   @Override
   public void onClick(View v) {

      @SuppressWarnings("unused")
      List<String> selectedTEXT = new ArrayList<String>();

      // Every click overwrites macroId with the view's id, though only the EDIT case uses it.
      macroId = v.getId();
      ButtonEnum tag = (ButtonEnum) v.getTag();

      switch (tag) {
      case QUICKBADGE:
         Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
         startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
         Log.d(BRIAN, "Get phone number");
         break;
      case EDIT:
         editText(this, macroId);
         Log.d(BRIAN, "made it to macroList.setText");
         break;
      case SEND:
         break;
      case ADD:
         // The new empty macro goes at index count, for example 9 when nine exist, in both the
         // database and macroList so they stay aligned. If the editor is then cancelled, the empty
         // entry remains.
         int nextMacro = (int) dataBase.count();
         dataBase.addMacro(nextMacro, "");
         macroList.add(nextMacro, "");
         listAdapter.notifyDataSetChanged();
         editText(this, nextMacro);
         break;
      case SORT:
         // The sorted order comes from what the database helper returns; this case writes that
         // list back and mirrors it into the adapter's list.
         List<String> sortMacroList = dataBase.getMacroDBase();
         Log.d(BRIAN, "Sort read.");
         dataBase.storeMacros(sortMacroList);
         Log.d(BRIAN, "Sort stored.");
         macroList.clear();
         macroList.addAll(sortMacroList);
         listAdapter.notifyDataSetChanged();
         Toast.makeText(this, "Replies Alphabetically sorted!", Toast.LENGTH_SHORT).show();
         break;
      // Changes made on the settings screen come back through onSharedPreferenceChanged.
      case SETTINGS: //Go to Settings page
         Intent preferenceActivity = new Intent(this, prefs.class);
         try {
            startActivity(preferenceActivity);
         } catch (Exception e) {
            Toast.makeText(this, "Something went wrong..hmm...", Toast.LENGTH_SHORT).show();
         }
         break;
      case LAUNCH_SMS:
    	  try {
    		  // launchSMS finishes the activity itself. If starting the messaging app throws, a
    		  // toast explains, and the popup is closed either way.
    		  launchSMS(contactNumber, message);
    	  } catch (Exception e) {
    		  Toast.makeText(this,"Unable to launch the default android SMS application. Make sure you have the SMS enabled in the Android settings.",Toast.LENGTH_LONG).show();
    	  }
         popupWindow.dismiss();
         finish();
         break;
      case DISMISS:
         // Worked trace with msgSize 3. The first press gives whichMSG 1 and shows "2/3". The
         // second gives whichMSG 2, shows the last message and swaps the counter for a close icon.
         // The third gives whichMSG 3, which equals msgSize, so the activity closes. With msgSize
         // 1, the first press jumps straight to closing.
         if (msgSize > 0) {
            whichMSG++;
            if (whichMSG < msgSize) {
               // change ui
               contactNumber = contactNumbers.get(whichMSG);
               updateContact();
               message = messages.get(whichMSG);
               date = dates.get(whichMSG);

               Log.d(BRIAN, "whichMSG < msgSize:" + whichMSG + ", " + msgSize);
               textViewDate.setText(date);
               textViewMsg.setText(message);
               btnDismiss.setText((whichMSG + 1) + "/" + msgSize);
            }

            // On the last message the counter is replaced by a close icon, showing that the next
            // press closes the popup.
            if (whichMSG == msgSize - 1) {
               Drawable image = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
               btnDismiss.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
               btnDismiss.setCompoundDrawablePadding(30);
               btnDismiss.setText(null);
               Log.d(BRIAN, "whichMSG == msgSize-1:" + whichMSG + ", " + msgSize);
            }
            if (whichMSG == (msgSize)) {
               Log.d(BRIAN, "whichMSG == msgSize:" + whichMSG + ", " + msgSize);
               popupWindow.dismiss();
               finish();
            }
         }

         break;

      default:
         Log.d(BRIAN, "Switch enum default called.");
      } //end of switch

   }

   private void editText(Context context, int id) {
      // Stored in the field because the dialog listeners' own id parameter hides this id; Save
      // reads the field back through getMacroId.
      setMacroId(id);

      LayoutInflater li = LayoutInflater.from(context);
      final View promptsView = li.inflate(R.layout.new_macro, null);

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

      alertDialogBuilder.setView(promptsView);

      final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

      userInput.requestFocus();

      // Fill dialog's edit box:
      String text = dataBase.getMacro(id);
      // A null macro leaves the edit box empty.
      if (text == null) {
         Log.d(BRIAN, "Null text set");
      } else {
         userInput.setText(dataBase.getMacro(id));
      }

      // set dialog message
      alertDialogBuilder
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.savemsg), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  // store the edited text as the macro
                  Log.d(BRIAN, "Inside Save onClick dialog: " + dialog);
                  // Writes the edited text to macroList and the database at the same index.
                  setListMacro(getMacroId(), userInput.getText().toString());
                  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                  dialog.cancel();
               }
            })
            .setNegativeButton(getResources().getString(R.string.cancelmsg), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  Log.d(BRIAN, "Inside Cancel onClick dialog: " + dialog);
                  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                  dialog.cancel();
               }
            })
            .setNeutralButton(getResources().getString(R.string.sendmsg), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  Log.d(BRIAN, "Inside Send onClick dialog: + dialog");
                  // Sends the edited text without saving it. Unlike a list tap, this leaves the
                  // popup open even when the send succeeds.
                  send(promptsView, userInput.getText().toString());
                  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                  dialog.cancel();
               }
            });
      Log.d(BRIAN, "buttons set.");
      // create alert dialog
      alertDialog = alertDialogBuilder.create();
      Log.d(BRIAN, "Alert builder dialog");
      // show it
      alertDialog.show();
      // getButton is called after show because the dialog's buttons exist only once it is shown.
      if (contactNumber == null) {
         alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
      }
   }

   private void setListMacro(int id, String string) {
      Log.d(BRIAN, "setting button/macro to: " + id + " txt:" + string);
      // The adapter is notified right after the list changes so the row redraws; the database then
      // gets the same text at the same index.
      macroList.set(id, string);
      listAdapter.notifyDataSetChanged();
      dataBase.updateMacro(id, string);
   }

   //    Get contacts name with phone number
   public static String getContactName(Context context, String phoneNumber) {
      ContentResolver cr = context.getContentResolver();
      // The number is URL-encoded into a PhoneLookup filter URI. The result is the first match's
      // display name, or null when the cursor is null or has no rows; the cursor is closed before
      // returning.
      Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
      Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
      if (cursor == null) {
         return null;
      }
      String contactName = null;
      if (cursor != null && cursor.moveToFirst()) {
         contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
      }

      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }

      return contactName;
   }

   public void launchSMS(String contact, String msg) {
      // Opens the messaging app chosen by the system for the SMS content type. The address is
      // added unless the contact is the placeholder constant itself, and the activity finishes
      // afterwards.
      Intent smsIntent = new Intent(Intent.ACTION_VIEW);
      smsIntent.setType("vnd.android-dir/mms-sms");
      if (contact != SOCR) {
         smsIntent.putExtra("address", contact);
      }
      startActivity(smsIntent);
      finish();
   }

   //  ___________   SEND ROUTINE: texts replyMessage to the current contact
   public boolean send(View v, String replyMessage) {
      Log.d(BRIAN, "sending text to:" + contactNumber);
      Log.d(BRIAN, "message=" + replyMessage);
      boolean success = false;
      // Three outcomes: the placeholder contact gets a hint toast; a non-empty message is handed
      // to SmsManager; anything else gets a bad-number toast. Only the middle case returns true.
      if (contactNumber.equals(SOCR)) {
         Toast.makeText(getBaseContext(), getResources().getString(R.string.hint1),
               Toast.LENGTH_LONG).show();
      } else if ((contactNumber != null) && (replyMessage != null) && (replyMessage != "") && (replyMessage.length() > 0)) {

         SmsManager sms = SmsManager.getDefault();

         // No sent or delivery intents are passed, so success means only that the message was
         // handed to SmsManager, not that it was delivered.
         sms.sendTextMessage(contactNumber, null, replyMessage, null, null);
         Toast.makeText(getBaseContext(), getResources().getString(R.string.sending) + replyMessage,
               Toast.LENGTH_SHORT).show();

         success = true;
      } else {
         Toast.makeText(getBaseContext(),
               getResources().getString(R.string.error_badnum), Toast.LENGTH_SHORT).show();
      }
      Log.d(BRIAN, "success= " + success);
      return success;
   }

   //first run macro db
   public void createMacroDbaseDefault() {
      // The local list hides the macroList field; these nine strings, in this order, become
      // database indexes 0 to 8.
      List<String> macroList = new ArrayList<String>();
      macroList.add(getResources().getString(R.string.macro1));
      macroList.add(getResources().getString(R.string.macro2));
      macroList.add(getResources().getString(R.string.macro3));
      macroList.add(getResources().getString(R.string.macro4));
      macroList.add(getResources().getString(R.string.macro5));
      macroList.add(getResources().getString(R.string.macro6));
      macroList.add(getResources().getString(R.string.macro7));
      macroList.add(getResources().getString(R.string.macro8));
      macroList.add(getResources().getString(R.string.macro9));

      dataBase.storeMacros(macroList);
   }

   public String getMacro(int i) {
      String macros;

      // Reads the whole stored list and returns entry i; the list's get throws for an index
      // outside its range.
      List<String> dbString = dataBase.getMacroDBase();
      macros = dbString.get(i);

      return macros;
   }

   //save preferences

   private void save() {
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(CONTACT_NUMBER, contactNumber);
      editor.putString(CONTACT_NAME, contactName);
      editor.putString("Thetext", message);
      editor.commit();
   }

   /** Restart the current activity. */
   @SuppressLint("NewApi")
   private void restart() {

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
         recreate();
      } else {
         Intent intent = getIntent();
         finish();
         startActivity(intent);
      }
   }

   @Override
   public void onBackPressed() {
      Log.d(BRIAN, "back button pressed.");
      // The base class handles Back, and finish ends the activity as well.
      super.onBackPressed();
      finish();
   }

   //-------------------------------- onNewIntent ------------------------------------------
   @Override
   protected void onNewIntent(Intent intent) {
      // Delivered when the activity is launched again while already running. New messages are
      // appended to the end of the queue, and the position being shown does not change.
      super.onNewIntent(intent);
      Bundle newExtras = intent.getExtras();

      if (newExtras == null) {
         contactNumber = "1111";
         message = "SOCR!";
         date = "Now";
      } else {

         ArrayList<String> newContactNumbers = intent.getStringArrayListExtra(CONTACT);
         ArrayList<String> newMessages = intent.getStringArrayListExtra(MESSAGE);
         ArrayList<String> newDates = intent.getStringArrayListExtra(DATE);
         // Example: while "1/2" is showing, three more messages arrive. msgSize becomes 5 and the
         // button reads "1/5". If the close icon was showing on the last message, updateDismissBtn
         // replaces it with the counter again.
         int newMsgSize = newContactNumbers.size();

         msgSize += newMsgSize;
         Log.d(BRIAN, "More contactNumbers read ok 0");

         contactNumbers.addAll(newContactNumbers);
         Log.d(BRIAN, "More contactNumbers read ok 1:" + newContactNumbers);
         messages.addAll(newMessages);
         Log.d(BRIAN, "More contactNumbers read ok 2:" + newMessages);

         dates.addAll(newDates);
         Log.d(BRIAN, "More contactNumbers read ok 3:" + newDates);
         Log.d(BRIAN, "msgSize=" + msgSize + ", whichMSG=" + whichMSG);

         updateDismissBtn();
         // Posted again so the popup is shown if it is no longer on screen.
         displayPopup();
      }
   }
   //---------------------------------------------------------------------------------------

   //----------------------GET CONTACT ROUTINE--------------------------------------------
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == CONTACT_PICKER_RESULT && resultCode == RESULT_OK && data != null) {
         Uri contactData = data.getData();
         try {
            // The picked contact's URI ends in its contact id, which selects all of that contact's
            // phone rows.
            String id = contactData.getLastPathSegment();
            Cursor phoneCur = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { id }, null);
            ArrayList<String> phonesList = new ArrayList<String>();
            while (phoneCur.moveToNext()) {
               String phone = phoneCur.getString(phoneCur.getColumnIndex(Phone.NUMBER));
               phonesList.add(phone);
            }
            phoneCur.close();

            // No number gives a toast, one number is used directly, and several open a chooser
            // that sets contactNumber when an item is picked.
            if (phonesList.size() == 0) {
               Toast.makeText(this, getResources().getString(R.string.error_nonum), Toast.LENGTH_SHORT).show();
            } else if (phonesList.size() == 1) {
               contactNumber = phonesList.get(0);
               updateContact();
               Toast.makeText(this, "Got Phone number: " + contactNumber, Toast.LENGTH_LONG).show();
            } else {
               final String[] phonesArr = new String[phonesList.size()];
               for (int i = 0; i < phonesList.size(); i++) {
                  phonesArr[i] = phonesList.get(i);
               }
               AlertDialog.Builder alert = new AlertDialog.Builder(this);
               alert.setTitle(getResources().getString(R.string.choosenum));
               alert.setItems(phonesArr, new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {
                     String selectedNumber = phonesArr[which];
                     Log.d(BRIAN, "selected: " + selectedNumber);
                     contactNumber = selectedNumber;
                     updateContact();
                  }
               }).create();
                alert.show();
            }
         } catch (Exception e) {
            // Any failure while reading the picked contact is logged, and the current contact is
            // left unchanged.
            Log.e("FILES", "Failed to get phone data", e);
         }
      }
   }

   private void themeChooser() {
      // An unmatched name keeps the default theme, but the layout is still set.
      if (colorTheme.equals(BLUE)) {
         setTheme(R.style.myBlue);
         Log.d(BRIAN, "!!!!!!!!!!!!!!!!!!!!!!! Theme set to " + colorTheme);
      } else if (colorTheme.equals(BLACK)) {
         setTheme(R.style.myDark);
         Log.d(BRIAN, "!!!!!!!!!!!!!!!!!!!!!!! Theme set to " + colorTheme);
      } else if (colorTheme.equals(WHITE)) {
         setTheme(R.style.myWhite);
         Log.d(BRIAN, "!!!!!!!!!!!!!!!!!!!!!!! Theme set to " + colorTheme);
      } else if (colorTheme.equals(TRANSPARENT)) {
         setTheme(R.style.myTrans);
         Log.d(BRIAN, "!!!!!!!!!!!!!!!!!!!!!!! Theme set to " + colorTheme);
      } else if (colorTheme.equals(PINK)) {
         setTheme(R.style.myPink);
         Log.d(BRIAN, "!!!!!!!!!!!!!!!!!!!!!!! Theme set to " + colorTheme);
      }
      // This layout holds popup_base, the view that displayPopup posts to and anchors the popup
      // on.
      setContentView(R.layout.activity_android_popup_window);
   }

   @Override
   protected void onPause() {
      // Pauses the ad while the activity is in the background; onResume resumes it.
      if (adView != null) {
         adView.pause();
      }

      super.onPause();
      Log.d(BRIAN, "Inside onPause!");
      // Closes an open edit dialog so it does not outlive the paused screen.
      if (alertDialog != null) {
         alertDialog.cancel();
      }
      // Dismissing reaches onDismiss, which finishes the activity, so leaving the screen ends it.
      popupWindow.dismiss();
      if (popupWindow != null && popupWindow.isShowing()) {
         finish();
      }
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      Log.d(BRIAN, "Inside onRestart.");
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      Log.d(BRIAN, "Inside onRestore Instance State. savedInstanceState=" + savedInstanceState);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      Log.d(BRIAN, "Inside onConfigurationCHanged=" + newConfig);
      super.onConfigurationChanged(newConfig);
      // When this callback runs, the popup is dismissed, and through onDismiss the activity
      // finishes.
      popupWindow.dismiss();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Resumes the ad only when the popup is not showing.
      if (!popupWindow.isShowing() && popupWindow != null) {
         Log.d(BRIAN, "Inside onResume. Redisplaying popup.");
         if (adView != null) {
            adView.resume();
         }
      }
      Log.d(BRIAN, "Inside onResume. PopupWindow=" + popupWindow);
   }

   @Override
   protected void onStop() {
      // Dismissal here also finishes the activity through onDismiss.
      if (popupWindow != null && popupWindow.isShowing()) {
         popupWindow.dismiss();
      }
      super.onStop();
      Log.d(BRIAN, "Inside onStop.");
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      getPrefs();
      receiverEnabled = sharedPreferences.getBoolean(RECEIVER_ENABLED, true);
      colorTheme = sharedPreferences.getString("listPref", BLUE);
      // DONT_KILL_APP changes the receiver state without stopping the running process.
      if (key.equals(RECEIVER_ENABLED)) {
         if (receiverEnabled == false) {
            ComponentName receiver = new ComponentName(this, TextMessageReceiver.class);
            PackageManager pm = getPackageManager();

            // Disabling the component stops it from being started for new broadcasts until it is
            // enabled again.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                  PackageManager.DONT_KILL_APP);

            Toast.makeText(this, getResources().getString(R.string.disable), Toast.LENGTH_SHORT).show();
            Log.d(BRIAN, "Broadcast receiver disabled.");
         } else {
            ComponentName receiver = new ComponentName(this, TextMessageReceiver.class);
            PackageManager pm = getPackageManager();

            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                  PackageManager.DONT_KILL_APP);

            Toast.makeText(this, "Enabled broadcast receiver", Toast.LENGTH_SHORT).show();
            Log.d(BRIAN, "Broadcast receiver Enabled.");
         }
      }
      // Reapplies the chosen theme and resets the activity's content view.
      themeChooser();
      Log.d(BRIAN, "Hello Preference change listener! Enabled=" + receiverEnabled + ". Theme=" + colorTheme + " Key changed=" + key);
   }

   @Override
   protected void onDestroy() {
      if (adView != null) {
         // Releases the ad view before the activity goes away.
         adView.destroy();
      }
      // Matches the registration in onCreate, so a finished activity no longer gets preference
      // callbacks.
      prefs.unregisterOnSharedPreferenceChangeListener(this);
      super.onDestroy();
   }

   @Override
   public void onDismiss() {
      Log.d(BRIAN, "popUp window onDismiss called!!!!!!!!!");
      // Any dismissal (Dismiss, a send, pause or stop) ends the activity once the popup is no
      // longer showing.
      if (!popupWindow.isShowing()) {
         finish();
      }
   }
}
