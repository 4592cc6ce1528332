/*
 * Holds the marker items for one stop: each addOverlay call appends to the list and calls
 * populate, so the base ItemizedOverlay re-reads the items through size and createItem. The marker
 * is bound with its bottom centre on the map point. A tap on any item reports the stop given at
 * construction, whatever the index.
 */
package com.valsato.tubeandbus.overlays;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay for one bus stop; a tap sends BUS_STOP_OVERLAY_TAPPED to the handler with the stop
 * code under BUS_STOP_NUMBER.
 */
public class BusStopItemizedOverlay extends ItemizedOverlay {
	
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private BusStopVO busStop;
	private Handler handler;
	public BusStopItemizedOverlay(Handler handler, Drawable defaultMarker, BusStopVO busStop) {
		super(boundCenterBottom(defaultMarker));
		this.busStop = busStop;
		this.handler = handler;
	}
	
	@Override
	protected boolean onTap(int index) {
		boolean result = true;
		
		if(this.busStop == null) {
			result = false;
		} else {
			// A stop with only a towards value still sends a message, with a null code in the
			// bundle; with neither set nothing is sent, yet the tap still returns true as handled.
			if(this.busStop.stopCode != null || this.busStop.towards != null) {
				Message msg = handler.obtainMessage();
				msg.arg1 = Constants.BUS_STOP_OVERLAY_TAPPED;
				Bundle bundle = new Bundle();
				bundle.putString(Constants.BUS_STOP_NUMBER, this.busStop.stopCode);
				msg.setData(bundle);
				this.handler.sendMessage(msg);
			}
			result = true;
		}
		
		return result;
	}
	
	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return(overlays.get(i));
	}
	
	@Override
	public int size() {
		return(overlays.size());
	}
}
