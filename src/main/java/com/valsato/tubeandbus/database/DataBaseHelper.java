/*
 * Serves read-only lookups of bus stops, bus routes and tube stations for the app. The constructor
 * empties the cache directory and then calls the overridden getReadableDatabase. That call unpacks
 * a gzipped asset into the cache directory and opens the copy, keeping the handle in the database
 * field. The query methods turn result rows into BusStopVO, StationVO and BusRouteVO objects.
 * getBusRouteVO calls getBusStop once per stop code to build full stop objects, so one route costs
 * one extra query per listed stop.
 */
package com.valsato.tubeandbus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valsato.tubeandbus.custom.CustomGeoPoint;
import com.valsato.tubeandbus.vo.BusRouteVO;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
	 
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.valsato.tubeandbus/databases";
    /**
     * These values reach only the superclass constructor; the queries read the unpacked cache
     * copy, never a file by this name.
     */
    private static String DB_NAME = "database.sqlite";
    private static int VERSION = 1;
 
    /**
     * Set once in the constructor and used by every query method. It holds null when unpacking or
     * opening failed.
     */
    private SQLiteDatabase database; 
    private final Context context;

	private final String BUS_STOPS_TABLE_NAME = "bus_stops";
    private final String BUS_ROUTES_TABLE_NAME = "bus_routes";
    private final String STATIONS_TABLE_NAME = "tube_stations";
    
    public final String STOP_CODE = "stop_code";
    public final String STOP_NAME = "stop_name";
    public final String STOP_ZONE = "zone";
    public final String SERVING_LINES = "lines";
    public final String LATITUDE = "latitude";
    public final String LONGITUDE = "longitude";
    public final String FAVOURITE_TYPE = "stop_type";
    public final String STOP_EDITED_NAME = "stop_edited_name";
    public final String INDICATOR = "stop_indicator";
    public final String TOWARDS = "stop_towards";
    public final String DIRECTION = "direction";
    public final String ROUTES = "stop_routes";
    
    public final String ROUTE_NUMBER = "route_number";
    public final String ROUTE_BACK = "back_direction";
    public final String ROUTE_OUTBOUND = "outbound_direction";
    public final String ROUTE_ONE_WAY = "one_way";
    public final String BACK_STOPS = "back_stops";
    public final String OUTBOUND_STOPS = "outbound_stops";
    public final String BACK_GEOMETRY = "back_geometry";
    public final String OUTBOUND_GEOMETRY = "outbound_geometry";
    
    private final String[] BUS_STOPS_FROM = new String[] { STOP_CODE, STOP_NAME, INDICATOR, TOWARDS, ROUTES, LATITUDE, LONGITUDE };
    /**
     * The order here fixes the cursor indices in getBusRouteVO and getBusRouteExist: 0 is
     * route_number, 4 and 5 are the stop lists, 6 and 7 the geometries.
     */
    private final String[] BUS_ROUTES_FROM = new String[] { ROUTE_NUMBER, ROUTE_BACK, ROUTE_OUTBOUND, ROUTE_ONE_WAY, BACK_STOPS, OUTBOUND_STOPS, BACK_GEOMETRY, OUTBOUND_GEOMETRY };
    private final String[] FAVOURITES_FROM = new String[] { STOP_CODE, STOP_NAME, STOP_EDITED_NAME, TOWARDS, INDICATOR, ROUTES };
    /**
     * The order here fixes the cursor indices in getStation and getStationList: 0 is the name and
     * 1 the code, through to 5 for longitude.
     */
    private final String[] TUBE_STOPS_FROM = new String[] { STOP_NAME, STOP_CODE, SERVING_LINES, STOP_ZONE, LATITUDE, LONGITUDE };
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed myContext in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) { 
    	super(context, DB_NAME, null, VERSION);
        this.context = context;
 
        //get the database
        clearCache();
        // The cache is cleared first so the extraction below writes into an emptied cache
        // directory rather than next to leftover files.
        database = getReadableDatabase();
    }
 
    /**
     * Both hooks are empty because the data comes from the bundled asset. The overridden
     * getReadableDatabase never calls the superclass, so these hooks are not reached through it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * Extracts the gzipped database asset into the cache directory and opens it read-only.
     * */
     @Override
 	public SQLiteDatabase getReadableDatabase() {
 	       // Any failure, such as a missing asset or a corrupt gzip stream, is logged and yields
 	       // null.
 	       SQLiteDatabase SQLiteDb = null;
 	       try {
 	    	   // The cache file takes the same name as the asset that getDatabase opens, because
 	    	   // getDatabase reads the asset by file.getName().
 	    	   File readonly = new File(context.getCacheDir(), "database.zip");
 	    	   SQLiteDb = getDatabase(readonly, SQLiteDatabase.OPEN_READONLY);
 	    	   } catch (Exception e) {
 	    	   Log.e("GZIPExample", e.getMessage());
 	    	   }
 	    
 	       return SQLiteDb;
 	}
     
     /**
      * Make sure our cache directory has no files
      */
     public void clearCache(){
    	 // deleteDir is given the cache directory itself, so the directory is removed along with
    	 // its contents. Any exception is swallowed, so a failed clear is silent.
    	 try {
    		File dir = context.getCacheDir();
        	if (dir!= null && dir.isDirectory())
        	{
        		deleteDir(dir);
        	}
    	 } catch (Exception e) {
    		 
    	 }
     }
     
     /**
      * Deletes depth-first and stops at the first child that cannot be deleted, returning false
      * and leaving the remaining entries in place.
      */
     private boolean deleteDir(File dir) {
    	  if (dir!= null && dir.isDirectory()) {
    	    String[] children = dir.list();
    	    for (int i=0; i<children.length; i++) {
    	      boolean success = deleteDir(new File(dir, children[i]));
    	      if (!success) {
    	        return false;
    	      }
    	    }
    	  }
    	  // Reached both for plain files and for directories whose children were all removed;
    	  // File.delete fails on a directory that is not empty.
    	  return dir.delete();
    	}
 
     private SQLiteDatabase getDatabase(File file, int openByFlag) throws Exception{

    	 GZIPInputStream zis = null;
    	 zis = new GZIPInputStream( context.getAssets().open(file.getName()) );
         // createNewFile does nothing when the file exists, and the FileOutputStream then
         // truncates it, so each call writes a fresh copy.
         file.createNewFile();
         FileOutputStream fos = new FileOutputStream(file);
         
    	  //transfer bytes from the inputfile to the outputfile
         byte[] buffer = new byte[1024];
         int length;
    	 // read returns -1 at the end of the stream, which ends the loop; with a 1024-byte buffer
    	 // it does not return 0 before then.
    	 while ((length = zis.read(buffer))>0){
       		fos.write(buffer, 0, length);
    	 }
    	
         //Close the streams
         zis.close();
         // The output is flushed and closed before SQLite opens the file, so the database sees
         // every byte written.
         fos.flush();
         fos.close();
         return openDB(file.getAbsoluteFile(), openByFlag);
     }

 	private SQLiteDatabase openDB(File file, int openByFlag) {
 		// The flag passed in, OPEN_READONLY from getReadableDatabase, decides whether the handle
 		// can write; no cursor factory is used.
 		return SQLiteDatabase.openDatabase(
 		               file.getAbsolutePath(),
 		               null,
 		               openByFlag);
 	}
 	
    /**
     * Returns the bus stops inside a map rectangle, where topLeft is the corner with the larger
     * latitude and the smaller longitude.
     */
    public ArrayList<BusStopVO> getAllBusStops(GeoPoint topLeft, GeoPoint bottomRight)
    {          
	   	ArrayList<BusStopVO> busStopArray = new ArrayList<BusStopVO>();
	   	// GeoPoint stores microdegrees, so 51507351 becomes 51.507351.
	   	double topLatitude = (double)topLeft.getLatitudeE6()/1000000;
		double topLongitude = (double)topLeft.getLongitudeE6()/1000000;
	
		double bottomLatitude = (double)bottomRight.getLatitudeE6()/1000000;
		double bottomLongitude = (double)bottomRight.getLongitudeE6()/1000000;
		
	   	// The argument order must match the BETWEEN clauses, low before high: BETWEEN with the low
	   	// bound above the high bound matches nothing.
	   	String[] whereArg = { String.valueOf(bottomLatitude), String.valueOf(topLatitude), String.valueOf(topLongitude), String.valueOf(bottomLongitude) };
    	Cursor results = database.rawQuery("SELECT * FROM bus_stops WHERE (latitude BETWEEN ? AND ?) AND (longitude BETWEEN ? AND ?)", whereArg);
       while(results.moveToNext()) 
       {
    	   BusStopVO busStopVO = new BusStopVO();
    	   // SELECT * is read from index 1 to 7, so column 0 of the table is not used here.
    	   busStopVO.stopCode = results.getString(1);
    	   busStopVO.name = results.getString(2);
    	   busStopVO.indicator = results.getString(3);
    	   busStopVO.towards = results.getString(4);
    	   busStopVO.routes = results.getString(5);
    	   busStopVO.latitude = Double.parseDouble(results.getString(6));
    	   busStopVO.longitude = Double.parseDouble(results.getString(7));
    	   
    	   busStopArray.add(busStopVO);
       }
       results.close();
       return busStopArray;
    }
    
    public ArrayList<StationVO> getAllStations(GeoPoint topLeft, GeoPoint bottomRight)
    {
            
        ArrayList<StationVO> stationArry = new ArrayList<StationVO>();
        double topLatitude = (double)topLeft.getLatitudeE6()/1000000;
		double topLongitude = (double)topLeft.getLongitudeE6()/1000000;
	
		double bottomLatitude = (double)bottomRight.getLatitudeE6()/1000000;
		double bottomLongitude = (double)bottomRight.getLongitudeE6()/1000000;
		
		String[] whereArg = { String.valueOf(bottomLatitude), String.valueOf(topLatitude), String.valueOf(topLongitude), String.valueOf(bottomLongitude) };
         // The comparisons are strict, so a station lying exactly on an edge of the rectangle is
         // left out, unlike the inclusive BETWEEN used for bus stops.
         Cursor results = database.rawQuery("select * from tube_stations where (latitude < " + topLatitude + " and latitude > " + bottomLatitude + ") and (longitude < " + bottomLongitude + " and longitude > " + topLongitude + ")", null);
        
       while(results.moveToNext()) 
       {
    	   StationVO station = new StationVO();
    	   // Indices 1 to 6 of SELECT * are read, so column 0 of the table is not used here.
    	   station.stationName = results.getString(1);
    	   station.stationCode = results.getString(2);
    	   station.servingLines = results.getString(3);
    	   station.stationZone = results.getString(4);
    	   station.coord_lat = results.getString(5);
    	   station.coord_lng = results.getString(6);
   
    	   stationArry.add(station);
       }
       results.close();
       return stationArry;
    }
    
    /**
     * Loads every bus stop and keeps those whose great-circle distance from the given point is
     * below radius.
     */
    public ArrayList<BusStopVO> getAllStopsWithinRadius(double radius, double latitude, double longitude)
    {
    	// using the current location calculate the distance and add to list if within radius
    	ArrayList<BusStopVO> busStopArray = new ArrayList<BusStopVO>();
        Cursor results = database.rawQuery("SELECT * FROM bus_stops", null);
        
        while(results.moveToNext())
        {
        	BusStopVO busStopVO = new BusStopVO();
     	   	busStopVO.stopCode = results.getString(1);
     	   	busStopVO.name = results.getString(2);
     	   	busStopVO.indicator = results.getString(3);
     	   	busStopVO.towards = results.getString(4);
     	   	busStopVO.routes = results.getString(5);
     	   	busStopVO.latitude = Double.parseDouble(results.getString(6));
     	   	busStopVO.longitude = Double.parseDouble(results.getString(7));
     	   	
     	   	 // R is in kilometres, so radius must be given in kilometres too.
     	   	 float R = 6371;  // radius earth in km
     	   	 
     	   	 double deltalat = Math.toRadians((busStopVO.latitude)-latitude);
     	   	 double deltalng = Math.toRadians((busStopVO.longitude)-longitude);
     	   	 
     	   	 double lat1 = Math.toRadians(latitude);
     	   		 
     	   	 // Uses the haversine formula. Example: a stop 0.009 degrees due north has deltalat =
     	   	 // 0.00015708 rad, which gives c ≈ 0.00015708 and d ≈ 1.0 km.
     	   	 double a = Math.sin(deltalat/2) * Math.sin(deltalat/2) + Math.sin(deltalng/2) * Math.sin(deltalng/2) * Math.cos(lat1) * Math.cos(Math.toRadians(busStopVO.latitude));
     	   	 double c = 2 * Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
     	   	 
     	   	 double d = R * c;
     	   	 
     	   	 // The test is strict, so a stop at exactly the radius is excluded.
     	   	 if(d < radius)
     	   	 {
     	   		 busStopArray.add(busStopVO);
     	   	 }
        }
        
        results.close();
        return busStopArray;
    }
    
    /**
     * Returns "" when no row has this code; if several rows match, the last one wins.
     */
    public String getBusStopName(String stopCode)
    {
    	String stopName = "";
    	
    	String[] queryStr = { String.valueOf(stopCode) };
    	// In SQLite, == is the same as =, so this is an exact match on stop_code bound as a
    	// parameter.
    	final Cursor results = database.rawQuery("SELECT * FROM bus_stops WHERE stop_code ==  ?", queryStr);
        while(results.moveToNext()) 
        {
        	stopName = results.getString(2);
        }
        results.close();
        return stopName;
    }
    
    public BusStopVO getBusStop(String stopCode)
    {
       // On a miss the freshly built VO is returned unfilled rather than null. When several rows
       // match, each overwrites the previous one and the last row wins.
       BusStopVO busStopVO = new BusStopVO();
       String[] queryStr = { String.valueOf(stopCode) };
       Cursor results = database.rawQuery("SELECT * FROM bus_stops WHERE stop_code ==  ?", queryStr);
       while(results.moveToNext()) 
       {
    	   busStopVO.stopCode = results.getString(1);
    	   busStopVO.name = results.getString(2);
    	   busStopVO.indicator = results.getString(3);
    	   busStopVO.towards = results.getString(4);
    	   busStopVO.routes = results.getString(5);
    	   busStopVO.latitude = Double.parseDouble(results.getString(6));
    	   busStopVO.longitude = Double.parseDouble(results.getString(7));
       }
       
       results.close();
       return busStopVO;
    }
       
    

   /**
    * Returns null when no route number matches exactly. Otherwise it builds the route with its
    * stop objects and point lists for both directions; a later matching row replaces an earlier
    * one.
    */
   public BusRouteVO getBusRouteVO(String busRouteNumber)
   {
	   
	   
	   // Reads the whole table and filters in Java instead of using a WHERE clause.
	   Cursor results = database.query(BUS_ROUTES_TABLE_NAME, BUS_ROUTES_FROM, null, null, null, null, null);
	   BusRouteVO busRouteVO = null;
       while (results.moveToNext()) 
       {
           // String.equals is case-sensitive, so "n8" does not match "N8".
           if(results.getString(0).equals(busRouteNumber)){
	        	 // from database we receive bus stop numbers.  We need bus stop object, so using the bus stop number, let's grab instance of bus stop VO
	           	busRouteVO = new BusRouteVO();
		        busRouteVO.busRouteNumber = results.getString(0);
		        busRouteVO.backDirection = results.getString(1);
		        busRouteVO.outboundDirection = results.getString(2);
		        // Only the value 1 marks a route one-way; any other value, 0 included, gives
		        // false.
		        int oneway = results.getInt(3);
		        if(oneway == 1){
		        	busRouteVO.isOneWay = true;
		        } else{
		        	busRouteVO.isOneWay = false;
		        }
		        
		        
	        	// split takes a regex, where a bare | would mean alternation, so it is escaped.
	        	// Splitting an empty field yields one empty code, which the lookup below then
	        	// skips.
	        	String backBusStops[] = results.getString(4).split("\\|");
	        	String outBusStops[] = results.getString(5).split("\\|");

		        for(int i=0; i<backBusStops.length; ++i)
		        {
		        	String busStopNum = backBusStops[i];
		        	
		        	// Each code triggers its own query, so a route with 40 stops per direction
		        	// runs 80 extra queries.
		        	BusStopVO busStopVO = getBusStop(busStopNum);
		        	// getBusStop never returns null; on a miss its name stays "", so an unknown
		        	// code is skipped.
		        	if(busStopVO != null && !busStopVO.name.equals("")){
		        		busRouteVO.backBusStopList.add(busStopVO);
		        	}
		        }
		        
		        
		        for(int i=0; i<outBusStops.length; ++i)
		        {
		        	String busStopNum = outBusStops[i];
		        	
		        	BusStopVO busStopVO = getBusStop(busStopNum);
		        	if(busStopVO != null && !busStopVO.name.equals("")){
		       			busRouteVO.outboundBusStopList.add(busStopVO);
		        	}
		        }
		        
		        // now for the route geometry
		        String backGeometry = results.getString(6);
		        String outboundGeometry = results.getString(7);
		        
		        // Each entry is a "latitude:longitude" pair separated by |.
		        String backlatlngArray[] = backGeometry.split("\\|");
		        String outboundlatlngArray[] = outboundGeometry.split("\\|");
		        

		        for(int i=0; i<backlatlngArray.length; ++i)
		        {
	        		// In either direction a geometry with fewer than two points, an empty field
	        		// too, is skipped as a whole, since one point cannot draw a line.
	        		if(backlatlngArray.length < 2) break;
		        	String latlng = backlatlngArray[i];
		        	String latlngArray[] = latlng.split(":");
		        	
		        	double latitude = Double.parseDouble(latlngArray[0]);
		        	double longitude = Double.parseDouble(latlngArray[1]);
	        		
	        		// The cast truncates toward zero. 51.507351 becomes about 51507351 and
	        		// -0.1277583 becomes -127758, the microdegree form that GeoPoint-style points
	        		// use.
	        		int integralLat = (int)(latitude * 1000000);
		            int integralLon = (int)(longitude * 1000000);
		            
		            CustomGeoPoint point = new CustomGeoPoint(integralLat, integralLon);
	        		busRouteVO.backGeometryList.add(point);
		        }
		        
		        
		        for(int i=0; i<outboundlatlngArray.length; ++i)
		        {
	        		if(outboundlatlngArray.length < 2) break;
		        	String latlng = outboundlatlngArray[i];
		        	String latlngArray[] = latlng.split(":");
		        	double latitude = Double.parseDouble(latlngArray[0]);
		        	double longitude = Double.parseDouble(latlngArray[1]);
		        	
	        		int integralLat = (int)(latitude * 1000000);
		            int integralLon = (int)(longitude * 1000000);
		            
		            CustomGeoPoint point = new CustomGeoPoint(integralLat, integralLon);
		            busRouteVO.outboundGeometryList.add(point);
		        }
	        }
       }
       
	   results.close();
       return busRouteVO;
   }

	/**
	 * Scans every route row and returns true on the first exact, case-sensitive match, closing the
	 * cursor on both paths.
	 */
	public boolean getBusRouteExist(String busRouteString){
		Cursor results = database.query(BUS_ROUTES_TABLE_NAME, BUS_ROUTES_FROM, null, null, null, null, null);
		while (results.moveToNext())
		{
			// Logs each compared pair, one line per row read until a match.
			Log.d("DataBaseHelper", results.getString(0)+ " " + busRouteString);
			if(results.getString(0).equals(busRouteString))
			{
				results.close();
				return true;
			}
		}
		results.close();
		return false;
	}

	/**
	 * Returns an unfilled StationVO rather than null when no code matches; when several match, the
	 * last one wins.
	 */
	public StationVO getStation(String stationCode){
		StationVO station = new StationVO();


		Cursor results = database.query(STATIONS_TABLE_NAME, TUBE_STOPS_FROM, null, null, null, null, null);
		while (results.moveToNext())
		{
			// Index 1 is stop_code, following the TUBE_STOPS_FROM order.
			if(results.getString(1).equals(stationCode))
			{
				station.stationName = results.getString(0);
				station.stationCode = results.getString(1);
				station.servingLines = results.getString(2);
				station.stationZone = results.getString(3);
				station.coord_lat = results.getString(4);
				station.coord_lng = results.getString(5);

			}
		}
		results.close();
		return station;
	}

	/**
	 * Returns every station in table order, with no filtering.
	 */
	public ArrayList<StationVO> getStationList(){
		ArrayList<StationVO> stationArry = new ArrayList<StationVO>();

		Cursor results = database.query(STATIONS_TABLE_NAME, TUBE_STOPS_FROM, null, null, null, null, null);
		while (results.moveToNext())
		{
			StationVO station = new StationVO();
			station.stationName = results.getString(0);
			station.stationCode = results.getString(1);
			station.servingLines = results.getString(2);
			station.stationZone = results.getString(3);
			station.coord_lat = results.getString(4);
			station.coord_lng = results.getString(5);
			stationArry.add(station);
		}
		results.close();
		return stationArry;
	}


}
