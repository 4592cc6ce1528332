/*
 * Holds the marker items for one station: addOverlay appends and calls populate, so the base
 * ItemizedOverlay reads the items back through size and createItem. The marker's bottom centre
 * sits on the point. A tap on any item reports the station passed to the constructor.
 */
package com.valsato.tubeandbus.overlays;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay for one station; a tap sends TUBE_STOP_OVERLAY_TAPPED with the station code under
 * TUBE_STOP_NUMBER.
 */
public class StationItemizedOverlay extends ItemizedOverlay {
	
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private StationVO station;
	private Handler handler;
	public StationItemizedOverlay(Handler handler, Drawable defaultMarker, StationVO station) {
		super(boundCenterBottom(defaultMarker));
		this.station = station;
		this.handler = handler;
	}
	
	@Override
	protected boolean onTap(int index) {
		boolean result = true;
		
		if(this.station == null) {
			result = false;
		} else {
			// Without a station code nothing is sent, yet a non-null station still returns true;
			// only a null station returns false and leaves the tap unhandled.
			if(this.station.stationCode != null) {
				Message msg = handler.obtainMessage();
				msg.arg1 = Constants.TUBE_STOP_OVERLAY_TAPPED;
				Bundle bundle = new Bundle();
				bundle.putString(Constants.TUBE_STOP_NUMBER, this.station.stationCode);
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
