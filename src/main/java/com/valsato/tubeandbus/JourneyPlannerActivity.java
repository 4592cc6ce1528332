/*
 * Plans a journey: fields collect each end's text and location type, a departure date and time,
 * and which of seven transport modes are allowed, and searchForJourney turns them into a query
 * URL. Showing the progress dialog starts the fetch, since onPrepareDialog launches
 * ParseUrlRequest, whose result handleMessage routes to a route list, a candidate-location picker
 * or a toast. Picking a candidate reruns the search with its value and the earlier request and
 * session IDs; picking a route opens its details. Journeys are saved as pipe-separated strings,
 * and one passed in the intent extras is searched at once.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.RouteResultAdapter;
import com.valsato.tubeandbus.adapters.SelectedRouteAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.parsers.JourneyPlannerResponseHandler;
import com.valsato.tubeandbus.utils.JourneyPlannerUtils;
import com.valsato.tubeandbus.vo.JourneyPlannerMultipleAddressVO;
import com.valsato.tubeandbus.vo.JourneyPlannerRouteVO;
import com.valsato.tubeandbus.vo.JourneyPlannerSavedJourneyVO;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * All search state lives in fields of this activity and is shared by the click listeners, the
 * dialogs and the background task, so a value set in one dialog is what the next search sends.
 */
public class JourneyPlannerActivity extends Activity
{

    /**
     * Built in onCreateDialog for the parse id, and for any id without its own case; it stays up
     * across parse retries until handleMessage dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned on the background thread by each ParseUrlRequest and read afterwards on the UI
     * thread for routes, candidate lists and the request and session IDs. It is null until a parse
     * has run, and searchForJourney reads it only when the ID flags are set, which happens only
     * after a candidate list built from it was clicked.
     */
    private JourneyPlannerResponseHandler handler;
    private ParseUrlRequest parseUrlRequest;
    /**
     * Tells createLocationSelectorDialog which stored text to pre-fill and setLocationVariables
     * which end to write; the two field click listeners set it before showing their dialog.
     */
    private int editedLocationType = ORIGIN_LOCATION_TYPE;
    /**
     * Holds what is sent for the origin: typed text, a candidate name chosen from a list, or a
     * coordinate string built from the current location.
     */
    private String originText = "";
    /**
     * A type name such as JourneyPlannerUtils.POST_CODE, taken from the radio group and later
     * looked up in locationTypeMap when the URL is built.
     */
    private String originType = "";
    /**
     * Filled with a candidate's list value by LocationAdapter and passed to searchForJourney as an
     * argument, where a parameter of the same name stands in for it.
     */
    private String nameOrigin = "";
    private String nameDestination = "";
    private String destinationText = "";
    private String destinationType = "";
    /**
     * Every query parameter is appended to this base with a leading "&".
     */
    private String journeyPlannerURLStart = "http://journeyplanner.tfl.gov.uk/user/XML_TRIP_REQUEST2?language=en";
    /**
     * Set by searchForJourney and read by ParseUrlRequest.doInBackground, including on each retry,
     * so retries repeat the same query.
     */
    private String urlToParse = "";
    /**
     * Points at the last inflated location dialog view, or at the root view of the dialog whose
     * Set button was pressed; setLocationVariables and getLocationTypeFromRadioButtons read the
     * text and radio group from it.
     */
    private View journeyPlannerLocationSelectionView;
    /**
     * Both flags are set by a candidate click and cleared by the Find button; while set, the query
     * carries the request and session IDs from the current handler.
     */
    private boolean sessionIdRequired = false;
    private boolean requestIdRequired = false;
    private ArrayList<JourneyPlannerRouteVO> list;
    /**
     * Dialog ids passed to showDialog; Android builds a dialog for an id once through
     * onCreateDialog and reuses it until removeDialog is called for that id.
     */
    private final static int ORIGIN_LOCATION_DIALOG_ID = 2;
    private final static int DESTINATION_LOCATION_DIALOG_ID = 3;
    private final static int PARSE_JOURNEY_PLANNER_ID = 4;
    /**
     * Values for editedLocationType and for the type a LocationAdapter is built with; they share
     * numbers with the date and time dialog ids but are never passed to showDialog.
     */
    private final static int ORIGIN_LOCATION_TYPE = 0;
    private final static int DESTINATION_LOCATION_TYPE = 1;
    private final static int ROUTE_RESULT_ID = 7;
    private final static int ROUTE_SELECTED_ID = 8;
    private final static int TRANSPORT_MODES_ID = 9;
    private final static int ORIGIN_LOCATION_TYPE_ID = 5;
    private final static int DESTINATION_LOCATION_TYPE_ID = 6;
    private final static int DATE_DIALOG_ID = 0;
    private final static int TIME_DIALOG_ID = 1;
    /**
     * Length of transportModes; the seven index constants below run from 0 to 6 in the same order
     * as the labels in updateTransportModeTextView and parseTransportModes.
     */
    private final static int NUMBER_OF_TRANSPORT_MODES = 7;
    private final static int BUS = 0;
    private final static int TUBE = 1;
    private final static int NATIONAL_RAIL = 2;
    private final static int OVERGROUND = 3;
    private final static int DLR = 4;
    private final static int TRAM = 5;
    private final static int RIVER = 6;
    /**
     * Number of retries made after PARSING_ERROR for the current search, capped at 20.
     */
    private int parsingTryCount;
    /**
     * Result code of the latest parse; LocationAdapter reads it to decide which end's list value a
     * candidate click sends.
     */
    private int lastMessageReceived;
    private int year;
    /**
     * Month is held 1-based, for example 3 for March, as shown to the user and sent in the URL.
     */
    private int month;
    private int day;
    /**
     * Hour in 24-hour form, 0 to 23, matching the 24-hour time picker.
     */
    private int hour;
    private int minute;
    /**
     * The route picked in the result list; showSelectedRoute reads its times and its list.
     */
    private JourneyPlannerRouteVO currentRouteVO;
    /**
     * True means the mode may be used; each false entry becomes one excludedMeans parameter in the
     * query.
     */
    private boolean[] transportModes = new boolean[NUMBER_OF_TRANSPORT_MODES];


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The layout must be set first because every setup step below finds its views by id.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.journey_planner_activity_layout);

        createAdView();

        // Fills the date and time fields from the clock and shows them, so a search without
        // picking sends the current moment.
        setupCurrentDateAndTime();

        // All modes start allowed; a saved journey below then overwrites this with its own modes.
        setupTransportModesArray();

        setupButtonListeners();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // A saved journey arrives as a parcelable extra; without it the screen waits for the
            // user.
            JourneyPlannerSavedJourneyVO vo = (JourneyPlannerSavedJourneyVO) bundle.getParcelable("SAVED_ROUTE_VO");

            if (vo != null)
            {
                originText = vo.origin;
                originType = vo.originType;
                destinationText = vo.destination;
                destinationType = vo.destinationType;

                // Modes are restored before the search so its excludedMeans parameters follow the
                // saved choice.
                this.parseTransportModes(vo);

                // Empty names send both ends as plain encoded text, and since the ID flags are
                // still false the query starts a new session with sessionID=0.
                this.searchForJourney("", "");
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(final int id)
    {
        Dialog dialog;

        // Runs only the first time an id is shown, or after removeDialog; later showDialog calls
        // reuse the dialog built here, and onPrepareDialog runs every time.
        switch (id)
        {
        case DATE_DIALOG_ID:
            // month is held 1-based, the picker expects it 0-based
            dialog = new DatePickerDialog(this, dateSetListener, year, month - 1, day);
            break;

        case TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);
            break;

        // Both location ids build the same dialog; editedLocationType, read while building,
        // decides which stored text pre-fills it, and a rebuilt view is not made on later showings
        // of the same id.
        case ORIGIN_LOCATION_DIALOG_ID:
            dialog = createLocationSelectorDialog();
            break;

        case DESTINATION_LOCATION_DIALOG_ID:
            dialog = createLocationSelectorDialog();
            break;

        case PARSE_JOURNEY_PLANNER_ID:
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Retrieving Routes");
            dialog = progressDialog;
            break;

        // The candidate lists come from the handler of the finished parse; handleMessage removes
        // these two ids first, so each result builds them again.
        case ORIGIN_LOCATION_TYPE_ID:
            dialog = showLocations("origin", ORIGIN_LOCATION_TYPE, handler.getOriginLocationsList());
            break;

        case DESTINATION_LOCATION_TYPE_ID:
            dialog = showLocations("destination", DESTINATION_LOCATION_TYPE, handler.getDestinationLocationsList());
            break;

        case ROUTE_RESULT_ID:
            dialog = showRouteResults();
            break;

        case ROUTE_SELECTED_ID:
            dialog = showSelectedRoute();
            break;

        case TRANSPORT_MODES_ID:
            dialog = showTransportModes();
            break;

        default:
            // Any other id gets the same spinner as the parse dialog.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Retrieving Routes");
            dialog = progressDialog;
            break;
        }

        return dialog;
    }


    @Override
    protected void onPrepareDialog(final int dialogId, final Dialog dialog)
    {
        // Called on every showDialog, so each search starts a fresh task even though the progress
        // dialog itself is reused.
        switch (dialogId)
        {
        case PARSE_JOURNEY_PLANNER_ID:
            // A running task is cancelled first; a cancelled AsyncTask does not call
            // onPostExecute, so only the newest request's result reaches handleMessage.
            this.destroyParseUrlRequest();
            parseUrlRequest = new ParseUrlRequest();
            // The argument is unused; doInBackground reads the urlToParse field set by
            // searchForJourney.
            parseUrlRequest.execute("");
            break;
        }
    };


    @Override
    public void onDestroy()
    {
        // Cancelling here keeps a finished fetch from calling onPostExecute into a destroyed
        // activity.
        this.destroyParseUrlRequest();
        super.onDestroy();
    }


    private void dismissActivityDialog(final int dialogId)
    {
        // dismissDialog throws IllegalArgumentException for an id that was never shown, so callers
        // can dismiss several ids without knowing which one is open.
        try
        {
            this.dismissDialog(dialogId);
        }
        catch (IllegalArgumentException exception)
        {
            // Swallow this exception
        }
    }


    private void destroyParseUrlRequest()
    {
        // cancel(true) may interrupt the worker thread; clearing the reference makes a second call
        // do nothing.
        if (this.parseUrlRequest != null)
        {
            parseUrlRequest.cancel(true);
            parseUrlRequest = null;
        }
    }


    private void setupCurrentDateAndTime()
    {
        final Calendar calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 2 (March) is stored as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives 0 to 23, the same range the 24-hour picker and the query use.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // The two text views show the values just read so the screen and the next query agree.
        updateDepartAtDateTextView();
        updateDepartAtTimeTextView();
    }


    private void createAdView()
    {
        final AdView adView = (AdView) findViewById(R.id.journeyPlannerAdView);

        final AdRequest request = new AdRequest();

        // The listener gets the view and this activity; what it does on load events is in
        // CustomAdListener.
        adView.setAdListener(new CustomAdListener(adView, this));

        adView.loadAd(request);
    }


    private void setupTransportModesArray()
    {
        // Every mode is set to true so the first search excludes nothing, and the summary text is
        // refreshed to list all seven.
        transportModes[BUS] = true;
        transportModes[TUBE] = true;
        transportModes[NATIONAL_RAIL] = true;
        transportModes[OVERGROUND] = true;
        transportModes[DLR] = true;
        transportModes[TRAM] = true;
        transportModes[RIVER] = true;
        updateTransportModeTextView();
    }


    private void setupButtonListeners()
    {
        // Each step attaches a click listener to one widget of the layout; their order does not
        // matter.
        setupOriginLocationListener();

        setupDestinationLocationListener();

        setupDepartureTimeListener();

        setupDepartureDateListener();

        setupTransportModeListener();

        setupSearchButtonListener();

        setupSaveButtonListener();
        
        setupRetrieveButtonListener();
    }


    private void setupOriginLocationListener()
    {
        // The origin field is clicked rather than typed into; the click opens the location dialog
        // for the origin.
        final TextView oringLocationTextView = (TextView) findViewById(R.id.journeyPlannerOriginEditText);

        oringLocationTextView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Set before showDialog so the dialog, when first built, pre-fills the origin text
                // and the later Set writes the origin.
                editedLocationType = ORIGIN_LOCATION_TYPE;
                showDialog(ORIGIN_LOCATION_DIALOG_ID);
            }
        });
    }


    private void setupDestinationLocationListener()
    {
        final TextView destinationLocationTextView = (TextView) findViewById(R.id.journeyPlannerDestinationEditText);

        destinationLocationTextView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Same as the origin listener, for the destination end.
                editedLocationType = DESTINATION_LOCATION_TYPE;
                showDialog(DESTINATION_LOCATION_DIALOG_ID);
            }
        });
    }


    private void setupDepartureTimeListener()
    {
        final TextView departAtTimeTextView = (TextView) findViewById(R.id.journeyPlannerDepartAtTimeEditText);

        departAtTimeTextView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // The time picker opens at the stored hour and minute when first built.
                showDialog(TIME_DIALOG_ID);
            }
        });
    }


    private void setupDepartureDateListener()
    {
        final TextView departAtDateTextView = (TextView) findViewById(R.id.journeyPlannerDepartAtDateEditText);

        departAtDateTextView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // The date picker opens at the stored date, with the month converted back to
                // 0-based in onCreateDialog.
                showDialog(DATE_DIALOG_ID);
            }
        });
    }


    private void setupTransportModeListener()
    {
        final TextView transportModeTextView = (TextView) findViewById(R.id.journeyPlannerTransportModeEditText);

        transportModeTextView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The transport dialog reads transportModes to set its check boxes when built.
                showDialog(TRANSPORT_MODES_ID);
            }
        });
    }


    private void setupSearchButtonListener()
    {
        final Button searchButton = (Button) findViewById(R.id.journeyPlannerFindJourneyButton);

        searchButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View view)
            {
                // A search started here is a new one, so no IDs from an earlier pick are sent.
                sessionIdRequired = false;
                requestIdRequired = false;
                // Empty names mean both ends go out as plain encoded text.
                searchForJourney("", "");
            }
        });
    }

    
    private void setupSaveButtonListener()
    {
        final Button saveButton = (Button) findViewById(R.id.journeyPlannerSaveButton);
        
        saveButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View view)
            {
                // The name prompt is built fresh on each press.
                saveJourney();
            };
        });
    }
    
    
    private void setupRetrieveButtonListener()
    {
        final Button retrieveButton = (Button) findViewById(R.id.journeyPlannerRetrieveButton);
        
        retrieveButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View view)
            {
                // Saved journeys are listed by another activity, which can start this one again
                // with a saved journey in its extras.
                final Intent intent = new Intent(JourneyPlannerActivity.this, JourneyPlannerSavedRoutesActivity.class);
                startActivity(intent);
            };
        });
    }

    
    private void saveJourney()
    {
        // A plain Dialog with the edit_favourite_popup layout, built each time rather than through
        // showDialog.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.edit_favourite_popup);
        final TextView title = (TextView) dialog.findViewById(R.id.edit_textView);
        title.setText("Please give this journey a name:");
        final EditText editText = (EditText) dialog.findViewById(R.id.editEditText);

        final Button commitButton = (Button) dialog.findViewById(R.id.commit_button);

        commitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final Editable editable = editText.getText();
                final String name = editable.toString();
                final StringBuffer modes = new StringBuffer();
                
                // The labels match updateTransportModeTextView, so only Bus and Tube allowed give
                // "Bus, Tube, "; parseTransportModes splits that on commas and trims, and the
                // empty last piece matches no label.
                modes.append(transportModes[BUS] ? "Bus, " : "");
                modes.append(transportModes[TUBE] ? "Tube, " : "");
                modes.append(transportModes[NATIONAL_RAIL] ? "National Rail, " : "");
                modes.append(transportModes[OVERGROUND] ? "Overground, " : "");
                modes.append(transportModes[DLR] ? "DLR, " : "");
                modes.append(transportModes[TRAM] ? "Tram, " : "");
                modes.append(transportModes[RIVER] ? "River" : "");
                
                // Six fields joined by "|", for example "Work|SW1A 1AA|<type>|Bank|<type>|Bus,
                // Tube, " with the type names filled in; originText may also be a candidate name
                // or a coordinate string.
                final String journeyToSave = name + "|" + originText + "|" + originType + "|" + destinationText + "|" + destinationType + "|" + modes;
                
                PersistentPreferences.saveJourney(JourneyPlannerActivity.this, journeyToSave);
                // The dialog is closed only after the string has been handed to
                // PersistentPreferences.
                dialog.cancel();
            }
        });

        dialog.show();

    }
    
    
    private class ParseUrlRequest extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(final String... url)
        {
            // A new handler is built on each run and stored in the shared field; the UI thread
            // reads it only after onPostExecute has started handleMessage.
            handler = new JourneyPlannerResponseHandler(urlToParse);
            return handler.parse();
        }


        @Override
        protected void onPostExecute(Integer message)
        {
            // The boxed result is unboxed for the switch; the codes come from
            // JourneyPlannerResponseHandler.
            switch (message)
            {
            case JourneyPlannerResponseHandler.PARSED_SUCCESSFULLY:
                // A success clears the retry count so a later error starts with the full 20
                // retries.
                parsingTryCount = 0;
                handleMessage(message);
                break;

            case JourneyPlannerResponseHandler.PARSING_ERROR:
                // PARSING_ERROR is retried with a fresh task up to 20 times, and parsingTryCount
                // counts the retries. Only after the 20th retry also returns PARSING_ERROR does the
                // error reach handleMessage. The counter goes back to 0 on PARSED_SUCCESSFULLY and
                // when a search starts.
                if (parsingTryCount < 20)
                {
                    parsingTryCount++;
                    // The finished task is only dropped here; the new one re-reads urlToParse, and
                    // the progress dialog stays shown between attempts.
                    JourneyPlannerActivity.this.destroyParseUrlRequest();

                    parseUrlRequest = new ParseUrlRequest();
                    parseUrlRequest.execute("");
                }
                else
                {
                    handleMessage(message);
                }
                break;

            default:
                // Codes such as LOCATION_NOT_FOUND or the candidate results are handled at once,
                // without retries.
                handleMessage(message);
                break;
            }
        }
    }


    private void searchForJourney(String nameOrigin, String nameDestination)
    {
        // With either end empty nothing is sent and no dialog opens.
        if (originText.equals("") || destinationText.equals(""))
        {
            Toast.makeText(this, "Please enter an origin and destination", Toast.LENGTH_SHORT).show();
            return;
        }

        final StringBuilder urlBuilder = new StringBuilder(journeyPlannerURLStart);

        if (requestIdRequired)
        {
            // The request ID comes from the handler of the previous parse, the one that produced
            // the candidate list.
            urlBuilder.append("&requestID=" + handler.getRequestID());
        }

        if (sessionIdRequired)
        {
            urlBuilder.append("&sessionID=" + handler.getSessionID());
        }
        else
        {
            // sessionID=0 asks the service for a new session.
            urlBuilder.append("&sessionID=0");
        }

        final StringBuilder excludedTransport = new StringBuilder();

        // Each unchecked mode adds one parameter; with Bus and River unchecked this yields
        // "&excludedMeans=5&excludedMeans=9".
        for (int i = 0; i < transportModes.length; i++)
        {
            excludedTransport.append(!transportModes[i] ? "&excludedMeans=" + getExcludedMeansId(i) : "");
        }

        urlBuilder.append(excludedTransport);
        // month is already 1-based here, so it is sent as shown to the user, for example 3 for
        // March. The year picked is sent too.
        urlBuilder.append("&itdDateDay=" + day);
        urlBuilder.append("&itdDateMonth=" + month);
        urlBuilder.append("&itdDateYear=" + year);
        // Hour and minute go out unpadded, for example 9 and 5 for 09:05.
        urlBuilder.append("&itdTimeHour=" + hour);
        urlBuilder.append("&itdTimeMinute=" + minute);

        // Both ends are always sent with place London. The type string comes from
        // locationTypeMap, looked up by the chosen type name.
        urlBuilder.append("&place_origin=London");
        urlBuilder.append("&type_origin=" + JourneyPlannerUtils.locationTypeMap.get(originType));
        // A non-empty list value from a location pick replaces the typed text and marks the name
        // as chosen from a list (nameState=list). The text is encoded, so a "&" or "#" in it stays
        // part of the name.
        if (nameOrigin.equalsIgnoreCase(""))
        {
            // Uri.encode turns a space into %20, so "SW1A 1AA" is sent as "SW1A%201AA".
            urlBuilder.append("&name_origin=" + Uri.encode(originText));
        }
        else
        {
            urlBuilder.append("&nameState_origin=list");
            urlBuilder.append("&name_origin=" + nameOrigin);
        }

        urlBuilder.append("&place_destination=London");
        // The destination is built the same way as the origin, from its own text, type and list
        // value.
        urlBuilder.append("&type_destination=" + JourneyPlannerUtils.locationTypeMap.get(destinationType));
        if (nameDestination.equalsIgnoreCase(""))
        {
            urlBuilder.append("&name_destination=" + Uri.encode(destinationText));
        }
        else
        {
            urlBuilder.append("&nameState_destination=list");
            urlBuilder.append("&name_destination=" + nameDestination);
        }

        // This field must be stored before showDialog, because onPrepareDialog starts the task
        // that reads it. Each search gets the full 20 retries.
        urlToParse = urlBuilder.toString();
        parsingTryCount = 0;

        // showDialog leads to onPrepareDialog, which starts ParseUrlRequest on urlToParse.
        showDialog(PARSE_JOURNEY_PLANNER_ID);
    }


    // Maps a transport mode index to the journey planner's excludedMeans value
    private String getExcludedMeansId(int i)
    {
        // The loop in searchForJourney passes only indexes 0 to 6, and each has a case below; any
        // other index returns the empty string.
        String id = "";

        switch (i)
        {
        case BUS:
            id = "5";
            break;

        case TUBE:
            id = "2";
            break;

        case NATIONAL_RAIL:
            id = "0";
            break;

        case OVERGROUND:
            id = "6";
            break;

        case DLR:
            id = "1";
            break;

        case TRAM:
            id = "4";
            break;

        case RIVER:
            id = "9";
            break;
        }

        return id;
    }


    private void updateDepartAtDateTextView()
    {
        final TextView departAtDateTextView = (TextView) findViewById(R.id.journeyPlannerDepartAtDateEditText);
        // Day and month are not zero-padded: day 5 and month 3 show as "5/3/" followed by the
        // year.
        departAtDateTextView.setText(new StringBuilder(String.valueOf(day)).append("/").append(month).append("/")
                .append(year).toString());
    }


    private void updateDepartAtTimeTextView()
    {
        final TextView departAtTimeTextView = (TextView) findViewById(R.id.journeyPlannerDepartAtTimeEditText);

        String hourZero = "";
        String minuteZero = "";

        // Values below 10 get a leading zero, so hour 9 and minute 5 show as "09:05" and 14 and 30
        // as "14:30".
        if (hour < 10)
        {
            hourZero = "0";
        }

        if (minute < 10)
        {
            minuteZero = "0";
        }

        departAtTimeTextView.setText(new StringBuilder(String.valueOf(hourZero)).append(hour).append(":")
                .append(minuteZero).append(minute).toString());
    }
    

    private void updateTransportModeTextView()
    {
        final TextView transportModeTextView = (TextView) findViewById(R.id.journeyPlannerTransportModeEditText);
        
        // Labels are added in index order with ", " after all but River, so only Tube and River
        // give "Tube, River" and none gives an empty string.
        final StringBuffer modes = new StringBuffer();
        
        modes.append(transportModes[BUS] ? "Bus, " : "");
        modes.append(transportModes[TUBE] ? "Tube, " : "");
        modes.append(transportModes[NATIONAL_RAIL] ? "National Rail, " : "");
        modes.append(transportModes[OVERGROUND] ? "Overground, " : "");
        modes.append(transportModes[DLR] ? "DLR, " : "");
        modes.append(transportModes[TRAM] ? "Tram, " : "");
        modes.append(transportModes[RIVER] ? "River" : "");
        
        // The same label format is what saveJourney stores and parseTransportModes reads back.
        transportModeTextView.setText(modes);
    }


    private View.OnClickListener locationButtonClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {

            // One listener serves both the location dialog buttons and the transport dialog
            // buttons, told apart by view id.
            switch (v.getId())
            {
            case R.id.journeyPlannerSetLocationButton:

                // The location is stored before the dialogs close, because it reads from the
                // dialog's view: the one whose Set was pressed, as both location dialogs stay built.
                journeyPlannerLocationSelectionView = v.getRootView();
                setLocationVariables();
                // Both location dialogs are dismissed because either one may be open;
                // dismissActivityDialog ignores one that was never shown.
                JourneyPlannerActivity.this.dismissActivityDialog(ORIGIN_LOCATION_DIALOG_ID);
                JourneyPlannerActivity.this.dismissActivityDialog(DESTINATION_LOCATION_DIALOG_ID);
                break;

            case R.id.journeyPlannerCancelLocationButton:
                // Cancel leaves originText, destinationText and their types as they were.
                JourneyPlannerActivity.this.dismissActivityDialog(ORIGIN_LOCATION_DIALOG_ID);
                JourneyPlannerActivity.this.dismissActivityDialog(DESTINATION_LOCATION_DIALOG_ID);
                break;
                
            case R.id.journeyPlannerConfirmTransportButton:
                // Confirm and Cancel both only close the dialog, because checkChangedListener has
                // already written each tick into transportModes as it happened.
                JourneyPlannerActivity.this.dismissActivityDialog(TRANSPORT_MODES_ID);
                break;
                
            case R.id.journeyPlannerCancelTransportButton:
                JourneyPlannerActivity.this.dismissActivityDialog(TRANSPORT_MODES_ID);
                break;
            }
            JourneyPlannerActivity.this.dismissActivityDialog(ORIGIN_LOCATION_DIALOG_ID);
        }
    };


    private void setLocationVariables()
    {
        // Reads the text field of the dialog whose Set was pressed, through the view stored by the
        // listener.
        final EditText setLocationTextView = (EditText) journeyPlannerLocationSelectionView
                .findViewById(R.id.journeyPlannerLocationEditText);

        final Editable editable = setLocationTextView.getEditableText();

        final TextView originLocationTextView = (TextView) findViewById(R.id.journeyPlannerOriginEditText);
        final TextView destinationLocationTextView = (TextView) findViewById(R.id.journeyPlannerDestinationEditText);

        if (editedLocationType == ORIGIN_LOCATION_TYPE)
        {
            // The typed text is shown in the main screen's field and then read back as the text to
            // send.
            originLocationTextView.setText(editable.toString());
            originText = originLocationTextView.getText().toString();
            // The type comes from the radio group of the same dialog view.
            originType = getLocationTypeFromRadioButtons();

            if (originType.equalsIgnoreCase(JourneyPlannerUtils.CURRENT_LOCATION))
            {
                final Location location = LocationManagerProvider.getInstance().getCurrentLocation();

                // Current Location replaces the text with "longitude:latitude:WGS84[DD.ddddd]",
                // longitude first, for example "-0.1276:51.5072:WGS84[DD.ddddd]". The label shown
                // in the view stays as typed. With no fix yet the end is left empty and the user is
                // told it was not found.
                if (location == null)
                {
                    originLocationTextView.setText("");
                    originText = "";
                    Toast.makeText(this, "Location not found", Toast.LENGTH_LONG).show();
                    return;
                }
                originText = new StringBuilder(String.valueOf(location.getLongitude())).append(":")
                        .append(String.valueOf(location.getLatitude())).append(":WGS84[DD.ddddd]").toString();
            }
        }
        else
        {
            // Mirrors the origin branch for the destination fields.
            destinationLocationTextView.setText(editable.toString());
            destinationText = destinationLocationTextView.getText().toString();
            destinationType = getLocationTypeFromRadioButtons();

            if (destinationType.equalsIgnoreCase(JourneyPlannerUtils.CURRENT_LOCATION))
            {
                // A missing fix clears the destination and shows a toast, as for the origin;
                // otherwise the same "longitude:latitude:WGS84[DD.ddddd]" form is stored.
                final Location location = LocationManagerProvider.getInstance().getCurrentLocation();

                if (location == null)
                {
                    destinationLocationTextView.setText("");
                    destinationText = "";
                    Toast.makeText(this, "Location not found", Toast.LENGTH_LONG).show();
                    return;
                }
                destinationText = new StringBuilder(String.valueOf(location.getLongitude()))
                        .append(":").append(String.valueOf(location.getLatitude())).append(":WGS84[DD.ddddd]")
                        .toString();
            }
        }
    }


    private String getLocationTypeFromRadioButtons()
    {
        final RadioGroup radioGroup = (RadioGroup) journeyPlannerLocationSelectionView
                .findViewById(R.id.journeyPlannerLocationSelectorRadioGroup);

        // getCheckedRadioButtonId returns -1 when no button is checked, which falls to the default
        // below.
        final int id = radioGroup.getCheckedRadioButtonId();

        String typeName;

        switch (id)
        {
        case R.id.journeyPlannerPostCodeRadioButton:
            typeName = JourneyPlannerUtils.POST_CODE;
            break;

        case R.id.journeyPlannerAddressRadioButton:
            typeName = JourneyPlannerUtils.ADDRESS;
            break;

        case R.id.journeyPlannerStopRadioButton:
            typeName = JourneyPlannerUtils.STOP;
            break;

        case R.id.journeyPlannerPOIRadioButton:
            typeName = JourneyPlannerUtils.POI;
            break;

        case R.id.journeyPlannerLocationRadioButton:
            typeName = JourneyPlannerUtils.CURRENT_LOCATION;
            break;

        default:
            // With no button checked, or an unknown id, the end is treated as a post code.
            typeName = JourneyPlannerUtils.POST_CODE;
            break;
        }

        return typeName;
    }


    private void handleMessage(final int message)
    {
        // Stored before anything else so a candidate click later knows which list the result
        // offered.
        lastMessageReceived = message;
        // The progress dialog is closed for every result, success or not.
        JourneyPlannerActivity.this.dismissActivityDialog(PARSE_JOURNEY_PLANNER_ID);
        // The candidate dialogs are built afresh from this result's lists.
        removeDialog(ORIGIN_LOCATION_TYPE_ID);
        removeDialog(DESTINATION_LOCATION_TYPE_ID);
        switch (message)
        {
        case JourneyPlannerResponseHandler.PARSED_SUCCESSFULLY:
            // Routes are shown by a direct call, not through showDialog, so the list is rebuilt
            // from the newest handler each time.
            showRouteResults();
            break;

        case JourneyPlannerResponseHandler.PARSING_ERROR:
            Toast.makeText(this, "Parsing error", Toast.LENGTH_LONG).show();
            break;

        case JourneyPlannerResponseHandler.LOCATION_NOT_FOUND:
            Toast.makeText(this, "Location not found", Toast.LENGTH_LONG).show();
            break;

        // Both selector dialogs are opened when both ends have candidates.
        case JourneyPlannerResponseHandler.ORIGIN_AND_DESTINATION_LOCATIONS_FOUND:
            showDialog(ORIGIN_LOCATION_TYPE_ID);
            showDialog(DESTINATION_LOCATION_TYPE_ID);
            break;

        case JourneyPlannerResponseHandler.ORIGIN_LOCATIONS_FOUND:
            // Only the origin had several candidates, so only its picker opens.
            showDialog(ORIGIN_LOCATION_TYPE_ID);
            break;

        case JourneyPlannerResponseHandler.DESTINATION_LOCATIONS_FOUND:
            showDialog(DESTINATION_LOCATION_TYPE_ID);
            break;
        }
    }


    private Dialog showLocations(final String locationType, final int type,
            ArrayList<JourneyPlannerMultipleAddressVO> locations)
    {
        // Inflated fresh on each build; the heading names the end, "origin" or "destination".
        final View locationFoundLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.locations_found_layout, null);

        final TextView textView = (TextView) locationFoundLayout.findViewById(R.id.locationFoundTextView);

        textView.setText("Please select the " + locationType);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(locationFoundLayout);

        // type tells each row which end a click writes and which dialog id it closes.
        final LocationAdapter adapter = new LocationAdapter(this, locations, type);

        final ListView listView = (ListView) locationFoundLayout.findViewById(R.id.locationFoundListView);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        final AlertDialog alert = builder.create();
        // The dialog shows itself here and is also returned to onCreateDialog.
        alert.show();

        return alert;
    }


    private Dialog showRouteResults()
    {
        final View locationFoundLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.locations_found_layout, null);

        final TextView textView = (TextView) locationFoundLayout.findViewById(R.id.locationFoundTextView);

        textView.setText("Please select a route");

        final AlertDialog.Builder builder = new AlertDialog.Builder(JourneyPlannerActivity.this);
        builder.setView(locationFoundLayout);

        // Rows come from the routes of the last successful parse.
        final RouteResultAdapter adapter = new RouteResultAdapter(this, handler.getRoutes());

        final ListView listView = (ListView) locationFoundLayout.findViewById(R.id.locationFoundListView);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // A click on a route stores it in currentRouteVO and opens the route detail.
        adapter.setClickedListener(routeClicked);

        final AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }


    private Dialog showSelectedRoute()
    {
        final View selectedRouteLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.journey_planner_selected_route_layout, null);

        final TextView textView = (TextView) selectedRouteLayout.findViewById(R.id.journeyPlannerRouteInfoTextView);

        String org;
        String dest;

        // The substring "WGS8" marks a coordinate string from setLocationVariables, which is shown
        // as a label instead of raw numbers.
        if (originText.contains("WGS8"))
        {
            org = "From Users current location";
        }
        else
        {
            org = originText;
        }

        if (destinationText.contains("WGS8"))
        {
            dest = "Users current location";
        }
        else
        {
            dest = destinationText;
        }

        textView.setText(new StringBuilder(String.valueOf(org)).append(" to ").append(dest).toString());

        final TextView departAndArrival = (TextView) selectedRouteLayout
                .findViewById(R.id.journeyPlannerDepartAndArrivalTextView);

        // currentRouteVO is set by routeClicked before this runs, so this view needs a route to
        // have been clicked first.
        departAndArrival.setText("Depart at: " + currentRouteVO.startTime + "  Arrive at: " + currentRouteVO.endTime);

        final AlertDialog.Builder builder = new AlertDialog.Builder(JourneyPlannerActivity.this);
        builder.setView(selectedRouteLayout);

        // The rows come from the list held by the clicked route.
        final SelectedRouteAdapter adapter = new SelectedRouteAdapter(this, currentRouteVO.list);

        final ListView listView = (ListView) selectedRouteLayout.findViewById(R.id.selectedRouteListview);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        final AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }
    
    
    private Dialog showTransportModes()
    {
        final View journeyPlannerTransportSelectionView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.journey_planner_transport_selection, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(JourneyPlannerActivity.this);
        builder.setView(journeyPlannerTransportSelectionView);
        
        // Each box is set from transportModes before its listener is attached, so setting the
        // initial state does not write back into the array.
        final CheckBox busCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerBusCheckBox);
        busCheckBox.setChecked(transportModes[BUS]);
        busCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final CheckBox tubeCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerTubeCheckBox);
        tubeCheckBox.setChecked(transportModes[TUBE]);
        tubeCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final CheckBox railCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerRailCheckBox);
        railCheckBox.setChecked(transportModes[NATIONAL_RAIL]);
        railCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final CheckBox overgroundCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerOvergroundCheckBox);
        overgroundCheckBox.setChecked(transportModes[OVERGROUND]);
        overgroundCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final CheckBox dlrCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerDLRCheckBox);
        dlrCheckBox.setChecked(transportModes[DLR]);
        dlrCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final CheckBox tramCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerTramCheckBox);
        tramCheckBox.setChecked(transportModes[TRAM]);
        tramCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final CheckBox riverCheckBox = (CheckBox) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerRiverCheckBox);
        riverCheckBox.setChecked(transportModes[RIVER]);
        riverCheckBox.setOnCheckedChangeListener(checkChangedListener);
        
        final Button confirmTransportButton = (Button) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerConfirmTransportButton);
        final Button cancelTransportButton = (Button) journeyPlannerTransportSelectionView.findViewById(R.id.journeyPlannerCancelTransportButton);

        // The shared listener only closes this dialog; the ticks are already stored.
        confirmTransportButton.setOnClickListener(locationButtonClickListener);
        cancelTransportButton.setOnClickListener(locationButtonClickListener);
        
        final AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }
    
    
    private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Each box writes its own index; an unknown id writes nothing but still refreshes the
            // summary.
            switch (buttonView.getId())
            {
            case R.id.journeyPlannerBusCheckBox:
                transportModes[BUS] = isChecked;
                break;
                
            case R.id.journeyPlannerTubeCheckBox:
                transportModes[TUBE] = isChecked;
                break;
                
            case R.id.journeyPlannerRailCheckBox:
                transportModes[NATIONAL_RAIL] = isChecked;
                break;
                
            case R.id.journeyPlannerOvergroundCheckBox:
                transportModes[OVERGROUND] = isChecked;
                break;
                
            case R.id.journeyPlannerDLRCheckBox:
                transportModes[DLR] = isChecked;
                break;
                
            case R.id.journeyPlannerTramCheckBox:
                transportModes[TRAM] = isChecked;
                break;
                
            case R.id.journeyPlannerRiverCheckBox:
                transportModes[RIVER] = isChecked;
                break;
            }
            
            // The summary on the main screen follows every tick at once.
            updateTransportModeTextView();
        }
    };


    private Dialog createLocationSelectorDialog()
    {
        // Replaces the shared view field, so Set reads from this view until another dialog view is
        // stored.
        journeyPlannerLocationSelectionView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.journey_planner_location_selection, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(JourneyPlannerActivity.this);
        builder.setView(journeyPlannerLocationSelectionView);

        final EditText editText = (EditText) journeyPlannerLocationSelectionView
                .findViewById(R.id.journeyPlannerLocationEditText);

        // editedLocationType must be set before showDialog, because it picks which stored text
        // pre-fills the field. It also decides which end setLocationVariables writes to.
        if (editedLocationType == ORIGIN_LOCATION_TYPE)
        {
            editText.setText(originText);
        }
        else
        {
            editText.setText(destinationText);
        }

        final RadioButton coordButton = (RadioButton) journeyPlannerLocationSelectionView
                .findViewById(R.id.journeyPlannerLocationRadioButton);

        coordButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                // The placeholder text is only shown; setLocationVariables replaces the stored
                // text with coordinates, while the main screen keeps this label.
                editText.setText("Users current location");
            }
        });

        final Button setLocationButton = (Button) journeyPlannerLocationSelectionView
                .findViewById(R.id.journeyPlannerSetLocationButton);

        final Button cancelLocationButton = (Button) journeyPlannerLocationSelectionView
                .findViewById(R.id.journeyPlannerCancelLocationButton);

        // Set and Cancel both go to the shared listener, which closes whichever location dialog is
        // open.
        setLocationButton.setOnClickListener(locationButtonClickListener);
        cancelLocationButton.setOnClickListener(locationButtonClickListener);

        final AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }
    
    
    private void parseTransportModes(final JourneyPlannerSavedJourneyVO vo)
    {
        // A mode is on only when its label is among the saved ones.
        final String[] split = vo.modes.split(",");
        
        // Label order matches the index constants, so modes[i] decides transportModes[i].
        final String[] modes = new String[]{"Bus", "Tube", "National Rail", "Overground", "DLR", "Tram", "River"};
        
        for (int i = 0; i < modes.length; i++)
        {
            transportModes[i] = false;
            for (int j = 0; j < split.length; j++)
            {
                // Matching ignores case and surrounding spaces, so "Bus, Tube, " turns on Bus and
                // Tube and turns off the other five.
                if (split[j].trim().equalsIgnoreCase(modes[i]))
                {
                    transportModes[i] = true;
                }
            }
        }
        updateTransportModeTextView();
    }

    
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
        {

            // The parameter named year hides the field, so the field is written through the
            // activity reference.
            JourneyPlannerActivity.this.year = year;
            // The picker gives a 0-based month, so 2 is stored as 3 for March.
            month = monthOfYear + 1;
            day = dayOfMonth;

            updateDepartAtDateTextView();
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minuteOfHour)
        {
            // The picker is in 24-hour mode, so hourOfDay is already 0 to 23.
            hour = hourOfDay;
            minute = minuteOfHour;

            updateDepartAtTimeTextView();
        }
    };
    
    
    private RouteResultAdapter.OnRouteClicked routeClicked = new RouteResultAdapter.OnRouteClicked()
    {
        public void onRouteClicked(JourneyPlannerRouteVO vo)
        {
            // Must be stored before showSelectedRoute, which reads its times and list.
            currentRouteVO = vo;
            
           showSelectedRoute();
        }
    };

    private class LocationAdapter extends ArrayAdapter<JourneyPlannerMultipleAddressVO>
    {
        /**
         * The candidate list from the handler, one row per candidate.
         */
        private ArrayList<JourneyPlannerMultipleAddressVO> locationsList;
        private int type;


        public LocationAdapter(final Context context,
                final ArrayList<JourneyPlannerMultipleAddressVO> locationsList,
                final int type)
        {
            // The same list is handed to ArrayAdapter and kept here for getView, getCount and
            // getItem.
            super(context, R.layout.location_found_textview_layout, locationsList);
            this.locationsList = locationsList;
            this.type = type;
        }


        @Override
        public View getView(final int position,
                final View convertView,
                final ViewGroup parent)
        {
            // Each row is inflated new and convertView is not reused.
            final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.location_found_textview_layout,
                    null);

            // The name is shown and becomes the end's text; the value is what the next query sends
            // as the name with nameState list.
            final String location = locationsList.get(position).name;
            final String value = locationsList.get(position).value;

            final TextView textViewLocation = (TextView) view.findViewById(R.id.locationFoundTextView);

            textViewLocation.setText(location);

            textViewLocation.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    // Once a listed location is chosen, the next request reuses the request and
                    // session IDs from the current handler instead of sending sessionID=0. The
                    // Find button clears these flags for a new search.
                    sessionIdRequired = true;
                    // Set on every pick, so the follow-up query carries the IDs of the handler
                    // that offered these candidates.
                    requestIdRequired = true;

                    switch (type)
                    {
                    case JourneyPlannerActivity.ORIGIN_LOCATION_TYPE:
                        // The chosen name replaces the typed origin text, and its list value is
                        // kept for the query.
                        originText = location;
                        nameOrigin = value;
                        JourneyPlannerActivity.this.dismissActivityDialog(ORIGIN_LOCATION_TYPE_ID);
                        break;

                    case JourneyPlannerActivity.DESTINATION_LOCATION_TYPE:
                        destinationText = location;
                        nameDestination = value;
                        JourneyPlannerActivity.this.dismissActivityDialog(DESTINATION_LOCATION_TYPE_ID);
                        break;
                    }
                    
                    // Picking a location starts a new search with the chosen list values. After
                    // ORIGIN_AND_DESTINATION_LOCATIONS_FOUND the search runs only on the origin
                    // pick, so the destination choice must already be stored in nameDestination.
                    // After ORIGIN_LOCATIONS_FOUND or DESTINATION_LOCATIONS_FOUND the other side is
                    // sent empty, so it goes out as plain text again.
                    if (lastMessageReceived == JourneyPlannerResponseHandler.ORIGIN_AND_DESTINATION_LOCATIONS_FOUND
                            && type == ORIGIN_LOCATION_TYPE)
                    {
                        searchForJourney(nameOrigin, nameDestination);
                    }
                    else if (lastMessageReceived == JourneyPlannerResponseHandler.ORIGIN_LOCATIONS_FOUND)
                    {
                        // Only the origin had candidates, so the destination goes out as its plain
                        // text.
                        searchForJourney(nameOrigin, "");
                    }
                    else if (lastMessageReceived == JourneyPlannerResponseHandler.DESTINATION_LOCATIONS_FOUND)
                    {
                        searchForJourney("", nameDestination);
                    }

                }
            });

            return view;
        }


        @Override
        public int getCount()
        {
            // The count follows the list the adapter was built with.
            return locationsList.size();
        }


        @Override
        public JourneyPlannerMultipleAddressVO getItem(int position)
        {
            return locationsList.get(position);
        }
    }
}
