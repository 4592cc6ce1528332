/*
 * Builds one row per predicted bus arrival at a stop, showing the route, destination, a wait
 * label, a clock time, and text sized by the user's font preference. Rows forward taps to two
 * optional callbacks set by the owner. Tapping the route number reports the route, destination and
 * the coordinates given to the constructor. Tapping the row body reports the vehicle registration.
 * The callbacks are read when a tap happens, so a listener set after rows are drawn still receives
 * taps, and with none set, taps do nothing.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsato.tubeandbus.Preferences;
import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.vo.BusArrivalVO;

import java.util.ArrayList;
import java.util.Date;

/**
 * BusStopAdapter: Context context, ArrayList<BusArrivalVO> busArrivalVOList, double lat, double lng
 * @extends ArrayAdapter<BusArrivalVO>
 * @description Displays provided list of bus arrivals in their appropriate list view position; 
 * adds view click listeners
 */
public class BusStopAdapter extends ArrayAdapter<BusArrivalVO> {

	/**
	 * Base text sizes in scale-independent pixels; getView grows each one by the user's font
	 * percentage.
	 */
	public static final float DEFAULT_ROUTE_NUMBER_TEXT_SIZE = 24;
	public static final float DEFAULT_DESTINATION_TEXT_SIZE = 19.5f;
	public static final float DEFAULT_DUE_TEXT_SIZE = 12;
	public static final float DEFAULT_SCHEDULED_TEXT_SIZE = 12;

    private Context context;
    private ArrayList<BusArrivalVO> busArrivalVOList;
	/**
	 * Coordinates given to the constructor; they are passed on unchanged with every route-number
	 * tap.
	 */
	private double lat;
	private double lng;

	private OnBusNumberClicked listener;
	private OnPredictedArrivalClicked predictedArrivalListener;

    /**
     * BusStopAdapter Context context, ArrayList<BusArrivalVO> $busArrivalVOList, Double lat, Double lng
     * @description fills list with details of bus stops. Adds click listeners for bus route and
     * Info button.
     */
	public BusStopAdapter(Context _context, ArrayList<BusArrivalVO> $busArrivalVOList, double _lat, double _lng) {
		
		super(_context, R.layout.bus_stop_info_layout, $busArrivalVOList);
		
		context = _context;
		busArrivalVOList = $busArrivalVOList;
		
		lat = _lat;
		lng = _lng;				
		
	}

	/**
	 * The two overloads are chosen by the argument's interface type, and each one replaces any
	 * earlier listener of that kind.
	 */
	public void setClickedListener(OnBusNumberClicked l){
		listener = l;
	}

	public void setClickedListener(OnPredictedArrivalClicked l){
		predictedArrivalListener = l;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View busStopInfoView = null;
			
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's defaults.
			busStopInfoView = inflater.inflate(R.layout.bus_stop_info_layout, null);
			
			// With an empty list the bare inflated layout is returned without any text or
			// listeners.
			if(busArrivalVOList.size() > 0) {
				
				BusArrivalVO busArrivalVO = busArrivalVOList.get(position);
				
				FrameLayout frameMain = (FrameLayout)busStopInfoView.findViewById(R.id.frameMain); 
				TextView textViewRoute = (TextView)busStopInfoView.findViewById(R.id.textViewRoute);
				TextView textViewDestination = (TextView)busStopInfoView.findViewById(R.id.textViewDestination);
				TextView textViewInformation = (TextView)busStopInfoView.findViewById(R.id.textViewInformation);
				TextView textViewScheduled = (TextView)busStopInfoView.findViewById(R.id.textViewScheduled);
				TextView textViewRegistration = (TextView)busStopInfoView.findViewById(R.id.textViewRegistration);

				// Even positions, counting from 0, get the darker background so the list is
				// striped.
				if(position%2 == 0) {
					frameMain.setBackgroundResource(R.color.light_black);
				}
				
				textViewRoute.setText(busArrivalVO.getRouteId());
				textViewDestination.setText(busArrivalVO.getDestination());
				textViewRegistration.setText("Click to see predicted arrival at other stops");

				Date currentTime = new Date();
				long currentTimeMillis = currentTime.getTime();
				
				// The estimated wait is treated as an absolute time and turned into a gap from
				// now, counted in whole minutes, so a gap of 65 minutes reads as 65.
				int timeWaitingMinutes = (int) ((busArrivalVO.getEstimatedWait()-currentTimeMillis) / 60000);
				// The scheduled time is read as epoch milliseconds and shown as hours and minutes
				// in the device's default time zone.
				Date scheduledTime = new Date(busArrivalVO.getScheduledTime());
				
				String timeWaitingText;
				
				// A negative wait gives "Departed / Overdue", 0 gives "Due" and 1 gives "1 min".
				// Anything else gives "N mins".
				if(timeWaitingMinutes < 0) {
					timeWaitingText = "Departed / Overdue";
				}
				else if(timeWaitingMinutes == 0) {
					// Integer division truncates toward zero. A bus up to 59 seconds past its time
					// still gives 0 and reads "Due"; only a gap of -60000 ms or less gives -1.
					timeWaitingText = "Due";
				}
				else if(timeWaitingMinutes == 1) {
					timeWaitingText = timeWaitingMinutes + " min";
				}
				else {
					timeWaitingText = timeWaitingMinutes + " mins";
				}
			
				textViewInformation.setText(timeWaitingText);
				
				int hours = scheduledTime.getHours();
				int mins = scheduledTime.getMinutes();
				String minutesString;
				String hoursString;

				//Zero-pad hours and minutes
				if(hours < 10){
					hoursString = "0"+String.valueOf(hours);
				}
				else{
					hoursString = String.valueOf(hours);
				}

				if(mins < 10){
					minutesString = "0"+String.valueOf(mins);
				}
				else{
					minutesString = String.valueOf(mins);
				}

				// For a scheduled time of 9:05 the label reads "Estimated arrival: 09:05".
				textViewScheduled.setText("Estimated arrival: " + hoursString + ":" + minutesString);
				
				// Setup dynamic font size
				int preferencesMultiplier = Preferences.getFontSizeMultiplier(context);
				float multiplier = 0;
				// The preference is a percentage. At 0 sizes stay at their defaults, and at 50 the
				// multiplier is 0.5, so the route number grows from 24 to 36. The cast to float
				// comes before the division, so 25 gives 0.25 rather than 0.
				if(preferencesMultiplier==0){
					multiplier = 0;
				}
				else{
					multiplier = (float)preferencesMultiplier/100;
				}
				textViewRoute.setTextSize(DEFAULT_ROUTE_NUMBER_TEXT_SIZE+(DEFAULT_ROUTE_NUMBER_TEXT_SIZE*multiplier));
				textViewDestination.setTextSize(DEFAULT_DESTINATION_TEXT_SIZE+(DEFAULT_DESTINATION_TEXT_SIZE*multiplier));
				textViewInformation.setTextSize(DEFAULT_DUE_TEXT_SIZE+(DEFAULT_DUE_TEXT_SIZE*multiplier));
				textViewScheduled.setTextSize(DEFAULT_SCHEDULED_TEXT_SIZE+(DEFAULT_SCHEDULED_TEXT_SIZE*multiplier));


				//Add click listeners
				ArrivalOnClickListener clickListener = new ArrivalOnClickListener(textViewRoute.getText().toString(), textViewDestination.getText().toString());
				// The route and destination passed to the listener are read back from the views
				// just filled, so the callback receives exactly the text the row shows.
				textViewRoute.setOnClickListener(clickListener);

				//Add predicted arrival listeners
				PredictedArrivalClickListener listener = new PredictedArrivalClickListener(busArrivalVO.getRegistrationNumber());
				// Tapping the row container reports this arrival's vehicle registration, matching
				// the hint text set on the row.
				LinearLayout linearLayout = (LinearLayout)busStopInfoView.findViewById(R.id.LinearLayout1);
				linearLayout.setOnClickListener(listener);
				
			}
			
			return busStopInfoView;		
			
	}
	
	
	
	@Override
	public int getCount() {
		return busArrivalVOList.size();
	}

	@Override
	public BusArrivalVO getItem(int position) {
		return busArrivalVOList.get(position);
	}
	
	private class ArrivalOnClickListener implements View.OnClickListener {
	    private String route;
	    private String destination;

	    public ArrivalOnClickListener(String route, String destination) {
	        this.route = route;
	        this.destination = destination;
	    }
	    
	    public void onClick(View v) {
	    	
	    	// Checked at tap time, so the adapter works with no listener set.
	    	if(listener != null) {
	    		listener.onBusNumberClicked(route, destination, lat, lng);
	    	}	    	
	    }
	}

	private class PredictedArrivalClickListener implements View.OnClickListener{
		private String registration;
		public PredictedArrivalClickListener(String registration){
			this.registration = registration;
		}

		@Override
		public void onClick(View v) {
			if(predictedArrivalListener != null){
				predictedArrivalListener.onPredictedArrivalClicked(registration);
			}
		}
	}	
	
	/**
	 * Implemented by the owner to react to a route-number tap; lat and lng are the coordinates
	 * given to the adapter's constructor.
	 */
	public static interface OnBusNumberClicked {
		void onBusNumberClicked(String route, String destination, double lat, double lng); 
	}

	/**
	 * Receives the registration taken from the tapped row's arrival.
	 */
	public static interface OnPredictedArrivalClicked {
		void onPredictedArrivalClicked(String vehicleRegistration);
	}
	
}
