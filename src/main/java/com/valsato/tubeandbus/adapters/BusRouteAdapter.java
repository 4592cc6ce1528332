/*
 * Turns a list of bus stops along a route into rows, inflating a new row for each stop. Each row
 * shows the stop name with its indicator and the direction it heads towards. The first and last
 * rows get start and end link images, so the list reads as a line from one end of the route to the
 * other. The count and items come straight from the list given to the constructor.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.vo.BusStopVO;

import java.util.ArrayList;

/**
 * BusRouteAdapter: Context context, ArrayList<BusStopVO> busStopVOList
 * @extends ArrayAdapter<BusStopVO>
 * @description Displays provided list of bus stops on a route in their appropriate list view position
 */
public class BusRouteAdapter extends ArrayAdapter<BusStopVO> {

    private Context context;
    private ArrayList<BusStopVO> busStopVOList;

    /**
     * BusRouteAdapter Context context, ArrayList<BusStopVO> busStopVOList
     * @description fills list with details of the bus stops on a route.
     */
	public BusRouteAdapter(Context _context, ArrayList<BusStopVO> _busStopVOList) {
		
		super(_context, R.layout.bus_route_info_layout, _busStopVOList);
		
		context = _context;
		busStopVOList = _busStopVOList;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View busRouteInfoView = null;
				
		busRouteInfoView = inflater.inflate(R.layout.bus_route_info_layout, null);
			
		BusStopVO busStop = busStopVOList.get(position);

		FrameLayout frameMain = (FrameLayout)busRouteInfoView.findViewById(R.id.frameMain);
		
		ImageView routeLink = (ImageView)busRouteInfoView.findViewById(R.id.favouriteIcon);
		
		TextView busRouteNameTextview = (TextView)busRouteInfoView.findViewById(R.id.busRouteNameTextview);   
		TextView busRouteTowardsTextview = (TextView)busRouteInfoView.findViewById(R.id.busRouteTowardsTextview); 
		
		String indicator = "";
		
		// The first row gets the start image and the last row the end image. With a single stop
		// the first test wins, so that row shows the start image. Middle rows keep the layout's
		// default image.
		if(position == 0){
			routeLink.setImageResource(R.drawable.route_link_start);
		}
		else if (position == this.getCount()-1){
			routeLink.setImageResource(R.drawable.route_link_end);
		}
		
		// Even positions, counting from 0, get the alternate background, which stripes the first,
		// third and fifth rows as seen on screen.
		if(position%2 == 0) {
			frameMain.setBackgroundResource(R.drawable.odd_list_view_selector);
		}

		// A null indicator and the literal text "null" are both skipped. For a stop named "High
		// Street" with indicator "K" the row reads "High Street (K)"; otherwise the name is
		// followed by a single space.
		if(busStop.indicator != null && !busStop.indicator.equals("null")) {
			 indicator = "(" + busStop.indicator + ")";
		}

		busRouteNameTextview.setText(busStop.name + " " + indicator);
		// A null or empty towards value falls back to the generic text; unlike the indicator, the
		// literal "null" is shown as it is.
		busRouteTowardsTextview.setText((busStop.towards != null && !busStop.towards.equals("")) ? busStop.towards : "Towards various destinations");
		
		return busRouteInfoView;
			
	}
	
	
	public ArrayList<BusStopVO> getBusStopList() {
		return busStopVOList;
	}
	
	@Override
	public int getCount() {
		return busStopVOList.size();
	}

	@Override
	public BusStopVO getItem(int position) {
		return busStopVOList.get(position);
	}
	
}
