/*
 * Builds one fixed lookup from station display names to three-letter station codes, filled once
 * when the class loads. Lookups are exact and case-sensitive, so a name must match the key
 * character for character. The line headings below only group the entries; every entry goes into
 * the same map.
 */
package com.valsato.tubeandbus.utils;

import java.util.HashMap;
import java.util.Map;

public class StationCodesMap {

	/**
	 * A HashMap, so iteration order does not follow insertion order, and a name that is absent
	 * yields null from get.
	 */
	public static final Map<String, String> stationNameAndCodeMap;
	
	static
	{
	  // A name put twice keeps only the later code, so stations that share a name are told apart
	  // by a bracketed suffix, e.g. "Hammersmith (District)" and "Hammersmith (H & C)".
	  stationNameAndCodeMap = new HashMap<String, String>();
	  //Bakerloo
	  stationNameAndCodeMap.put("Baker Street", "BST"); 
	  stationNameAndCodeMap.put("Charing Cross", "CHX");
	  // The bracketed line name is part of the key; a plain "Edgware Road" is not present and
	  // looks up null.
	  stationNameAndCodeMap.put("Edgware Road (Bakerloo)", "ERB");
	  stationNameAndCodeMap.put("Elephant and Castle", "ELE");
	  stationNameAndCodeMap.put("Embankment", "EMB");
	  stationNameAndCodeMap.put("Harlesden", "HSD");
	  stationNameAndCodeMap.put("Harrow and Wealdstone", "HAW");
	  stationNameAndCodeMap.put("Kensal Green", "KGN");
	  stationNameAndCodeMap.put("Kenton", "KNT");
	  stationNameAndCodeMap.put("Kilburn Park", "KPK");
	  stationNameAndCodeMap.put("Lambeth North", "LAM");
	  stationNameAndCodeMap.put("Maida Vale", "MDV");
	  stationNameAndCodeMap.put("Marylebone", "MYB");
	  stationNameAndCodeMap.put("North Wembley", "NWM");
	  stationNameAndCodeMap.put("Oxford Circus", "OXC");
	  stationNameAndCodeMap.put("Paddington", "PAD");
	  stationNameAndCodeMap.put("Piccadilly Circus", "PIC");
	  // This key uses a plain apostrophe, while some later keys spell the apostrophe with escaped
	  // characters, so callers must supply the same form each key uses.
	  stationNameAndCodeMap.put("Queen's Park", "QPK");
	  stationNameAndCodeMap.put("Regent's Park", "RPK");
	  stationNameAndCodeMap.put("South Kenton", "SKT");
	  stationNameAndCodeMap.put("Stonebridge Park", "SPK");
	  stationNameAndCodeMap.put("Warwick Avenue", "WAR");
	  stationNameAndCodeMap.put("Waterloo", "WLO");
	  stationNameAndCodeMap.put("Wembley Central", "WEM");
	  stationNameAndCodeMap.put("Willesden Junction", "WJN");
	  //Central
	  stationNameAndCodeMap.put("Bank", "BNK");
	  stationNameAndCodeMap.put("Barkingside", "BDE");
	  stationNameAndCodeMap.put("Bethnal Green", "BNG");
	  stationNameAndCodeMap.put("Bond Street", "BDS");
	  stationNameAndCodeMap.put("Buckhurst Hill", "BHL");
	  stationNameAndCodeMap.put("Chancery Lane", "CYL");
	  stationNameAndCodeMap.put("Chigwell", "CHG");
	  stationNameAndCodeMap.put("Debden", "DEB");
	  stationNameAndCodeMap.put("Ealing Broadway", "EBY");
	  stationNameAndCodeMap.put("East Acton", "EAC");
	  stationNameAndCodeMap.put("Epping", "EPP");
	  stationNameAndCodeMap.put("Fairlop", "FLP");
	  stationNameAndCodeMap.put("Gants Hill", "GHL");
	  stationNameAndCodeMap.put("Grange Hill", "GRH");
	  stationNameAndCodeMap.put("Greenford", "GFD");
	  stationNameAndCodeMap.put("Hainault", "HAI");
	  stationNameAndCodeMap.put("Hanger Lane", "HLN");
	  stationNameAndCodeMap.put("Holborn", "HOL");
	  stationNameAndCodeMap.put("Holland Park", "HPK");
	  stationNameAndCodeMap.put("Lancaster Gate", "LAN");
	  stationNameAndCodeMap.put("Leyton", "LEY");
	  stationNameAndCodeMap.put("Leytonstone", "LYS");
	  stationNameAndCodeMap.put("Liverpool Street", "LST");
	  stationNameAndCodeMap.put("Loughton", "LTN");
	  stationNameAndCodeMap.put("Marble Arch", "MAR");
	  stationNameAndCodeMap.put("Mile End", "MLE");
	  stationNameAndCodeMap.put("Newbury Park", "NEP");
	  stationNameAndCodeMap.put("North Acton", "NAC");
	  stationNameAndCodeMap.put("Northolt", "NHT");
	  stationNameAndCodeMap.put("Notting Hill Gate", "NHG");
	  stationNameAndCodeMap.put("Perivale", "PER");
	  stationNameAndCodeMap.put("Queensway", "QWY");
	  stationNameAndCodeMap.put("Redbridge", "RED");
	  stationNameAndCodeMap.put("Roding Valley", "ROD");
	  stationNameAndCodeMap.put("Ruislip Gardens", "RUG");
	  // This key holds escaped characters where an apostrophe might be expected; a name typed with
	  // a plain apostrophe will not find it.
	  stationNameAndCodeMap.put("Shepherd\u00e2\u20ac\u2122s Bush", "SBC");
	  stationNameAndCodeMap.put("Snaresbrook", "SNB");
	  stationNameAndCodeMap.put("South Ruislip", "SRP");
	  stationNameAndCodeMap.put("South Woodford", "SWF");
	  // Written "St" without a full stop, whereas "St. James's Park" below has one; the two
	  // spellings are not interchangeable in a lookup.
	  stationNameAndCodeMap.put("St Paul\u00e2\u20ac\u2122s", "STP");
	  stationNameAndCodeMap.put("Stratford", "SFD");
	  stationNameAndCodeMap.put("Theydon Bois", "THB");
	  stationNameAndCodeMap.put("Tottenham Court Road", "TCR");
	  stationNameAndCodeMap.put("Wanstead", "WAN");
	  stationNameAndCodeMap.put("West Acton", "WAC");
	  stationNameAndCodeMap.put("West Ruislip", "WRP");
	  stationNameAndCodeMap.put("White City", "WCT");
	  stationNameAndCodeMap.put("Woodford", "WFD");
	  //DISTRICT
		  stationNameAndCodeMap.put("Acton Town", "ACT");
		  stationNameAndCodeMap.put("Aldgate East", "ALE");
		  stationNameAndCodeMap.put("Barking", "BKG");
		  stationNameAndCodeMap.put("Barons Court", "BCT");
		  stationNameAndCodeMap.put("Becontree", "BEC");
		  stationNameAndCodeMap.put("Blackfriars", "BLF");
		  stationNameAndCodeMap.put("Bow Road", "BWR");
		  stationNameAndCodeMap.put("Bromley-by-Bow", "BBB");
		  stationNameAndCodeMap.put("Cannon Street", "CST");
		  stationNameAndCodeMap.put("Chiswick Park", "CHP");
		  stationNameAndCodeMap.put("Dagenham East", "DGE");
		  stationNameAndCodeMap.put("Dagenham Heathway", "DGH");
		  stationNameAndCodeMap.put("Ealing Common", "ECM");
		  // Same escaped form as the other such keys, not a plain apostrophe.
		  stationNameAndCodeMap.put("Earl\u00e2\u20ac\u2122s Court", "ECT");
		  stationNameAndCodeMap.put("East Ham", "EHM");
		  stationNameAndCodeMap.put("East Putney", "EPY");
		  // Sits under the DISTRICT heading but carries an "(H & C)" suffix; the heading has no
		  // effect on the map.
		  stationNameAndCodeMap.put("Edgware Road (H & C)", "ERD");
		  stationNameAndCodeMap.put("Elm Park", "EPK");
		  stationNameAndCodeMap.put("Fulham Broadway", "FBY");
		  stationNameAndCodeMap.put("Gloucester Road", "GRD");
		  stationNameAndCodeMap.put("Gunnersbury", "GUN");
		  // Pairs with "Hammersmith (H & C)" further down; the suffixes keep both codes in the
		  // map.
		  stationNameAndCodeMap.put("Hammersmith (District)", "HMD");
		  stationNameAndCodeMap.put("High Street Kensington", "HST");
		  stationNameAndCodeMap.put("Hornchurch", "HCH");
		  // The parentheses here belong to the station name itself rather than marking a line.
		  stationNameAndCodeMap.put("Kensington (Olympia)", "OLY");
		  stationNameAndCodeMap.put("Kew Gardens", "KEW");
		  stationNameAndCodeMap.put("Mansion House", "MAN");
		  stationNameAndCodeMap.put("Monument", "MON");
		  stationNameAndCodeMap.put("Parsons Green", "PGR");
		  stationNameAndCodeMap.put("Plaistow", "PLW");
		  stationNameAndCodeMap.put("Putney Bridge", "PUT");
		  stationNameAndCodeMap.put("Ravenscourt Park", "RCP");
		  stationNameAndCodeMap.put("Richmond", "RMD");
		  stationNameAndCodeMap.put("Sloane Square", "SSQ");
		  stationNameAndCodeMap.put("South Kensington", "SKN");
		  stationNameAndCodeMap.put("Southfields", "SFS");
		  stationNameAndCodeMap.put("St. James's Park", "SJP");
		  stationNameAndCodeMap.put("Stamford Brook", "STB");
		  stationNameAndCodeMap.put("Stepney Green", "STG");
		  stationNameAndCodeMap.put("Temple", "TEM");
		  stationNameAndCodeMap.put("Tower Hill", "THL");
		  stationNameAndCodeMap.put("Turnham Green", "TGR");
		  stationNameAndCodeMap.put("Upminster", "UPM");
		  stationNameAndCodeMap.put("Upminster Bridge", "UPB");
		  stationNameAndCodeMap.put("Upney", "UPY");
		  stationNameAndCodeMap.put("Upton Park", "UPK");
		  // The same string is a line name in TubeLineLookup and ColourUtils, so the map a caller
		  // consults decides whether "Victoria" means a station or a line.
		  stationNameAndCodeMap.put("Victoria", "VIC");
		  stationNameAndCodeMap.put("West Brompton", "WBT");
		  stationNameAndCodeMap.put("West Ham", "WHM");
		  stationNameAndCodeMap.put("West Kensington", "WKN");
		  stationNameAndCodeMap.put("Westminster", "WMS");
		  stationNameAndCodeMap.put("Whitechapel", "WCL");
		  stationNameAndCodeMap.put("Wimbledon", "WDN");
		  stationNameAndCodeMap.put("Wimbledon Park", "WMP");
		  //Metropolitan
			  stationNameAndCodeMap.put("Aldgate", "ALD");
			  stationNameAndCodeMap.put("Barbican", "BAR");
			  stationNameAndCodeMap.put("Euston Square", "ESQ");
			  stationNameAndCodeMap.put("Farringdon", "FAR");
			  stationNameAndCodeMap.put("Great Portland Street", "GPS");
			  // Listed under the first Metropolitan heading, yet its suffix names another line;
			  // only the key text matters.
			  stationNameAndCodeMap.put("Hammersmith (H & C)", "HMS");
			  // Plain apostrophe, unlike the escaped form used in some other keys.
			  stationNameAndCodeMap.put("King's Cross St Pancras", "KXX");
			  stationNameAndCodeMap.put("Moorgate", "MGT");
		  //JUBILEE
			  stationNameAndCodeMap.put("Bermondsey", "BER");
			  stationNameAndCodeMap.put("Canada Water", "CWR");
			  stationNameAndCodeMap.put("Canary Wharf", "CWF");
			  stationNameAndCodeMap.put("Canning Town", "CNT");
			  stationNameAndCodeMap.put("Canons Park", "CPK");
			  stationNameAndCodeMap.put("Dollis Hill", "DHL");
			  stationNameAndCodeMap.put("Finchley Road", "FRD");
			  stationNameAndCodeMap.put("Green Park", "GPK");
			  stationNameAndCodeMap.put("Kilburn", "KIL");
			  stationNameAndCodeMap.put("Kingsbury", "KBY");
			  stationNameAndCodeMap.put("London Bridge", "LON");
			  stationNameAndCodeMap.put("Neasden", "NEA");
			  stationNameAndCodeMap.put("North Greenwich", "NGW");
			  stationNameAndCodeMap.put("Queensbury", "QBY");
			  stationNameAndCodeMap.put("Southwark", "SWK");
			  // Escaped characters again; this is the form a lookup must use.
			  stationNameAndCodeMap.put("St John\u00e2\u20ac\u2122s Wood", "SJW");
			  stationNameAndCodeMap.put("Stanmore", "STA");
			  stationNameAndCodeMap.put("Swiss Cottage", "SWC");
			  stationNameAndCodeMap.put("Wembley Park", "WPK");
			  stationNameAndCodeMap.put("West Hampstead", "WHD");
			  stationNameAndCodeMap.put("Willesden Green", "WLG");
		  //Metropolitan
			  stationNameAndCodeMap.put("Amersham", "AME");
			  // A second Metropolitan heading follows the Jubilee group; repeating a heading only
			  // adds more entries to the same map.
			  stationNameAndCodeMap.put("Chalfont and Latimer", "CLF");
			  stationNameAndCodeMap.put("Chorleywood", "CWD");
			  stationNameAndCodeMap.put("Colliers Wood", "CLW");
			  stationNameAndCodeMap.put("Croxley", "CRX");
			  stationNameAndCodeMap.put("Eastcote", "ETE");
			  stationNameAndCodeMap.put("Harrow on the Hill", "HOH");
			  stationNameAndCodeMap.put("Hillingdon", "HDN");
			  stationNameAndCodeMap.put("Ickenham", "ICK");
			  stationNameAndCodeMap.put("Moor Park", "MPK");
			  stationNameAndCodeMap.put("North Harrow", "NHR");
			  stationNameAndCodeMap.put("Northwick Park", "NWP");
			  stationNameAndCodeMap.put("Northwood", "NWD");
			  stationNameAndCodeMap.put("Northwood Hills", "NWH");
			  stationNameAndCodeMap.put("Pinner", "PIN");
			  stationNameAndCodeMap.put("Rayners Lane", "RLN");
			  stationNameAndCodeMap.put("Rickmansworth", "RKY");
			  stationNameAndCodeMap.put("Ruislip", "RUI");
			  stationNameAndCodeMap.put("Ruislip Manor", "RUM");
			  stationNameAndCodeMap.put("Uxbridge", "UXB");
			  stationNameAndCodeMap.put("Watford", "WAT");
			  stationNameAndCodeMap.put("West Harrow", "WHR");
			  
		  //Northern
			  stationNameAndCodeMap.put("Angel", "ANG");
			  stationNameAndCodeMap.put("Archway", "ARC");
			  stationNameAndCodeMap.put("Balham", "BAL");
			  stationNameAndCodeMap.put("Belsize Park", "BPK");
			  stationNameAndCodeMap.put("Borough", "BOR");
			  stationNameAndCodeMap.put("Brent Cross", "BTX");
			  stationNameAndCodeMap.put("Burnt Oak", "BUR");
			  stationNameAndCodeMap.put("Camden Town", "CTN");
			  stationNameAndCodeMap.put("Chalk Farm", "CHF");
			  stationNameAndCodeMap.put("Clapham Common", "CPC");
			  stationNameAndCodeMap.put("Clapham North", "CPN");
			  stationNameAndCodeMap.put("Clapham South", "CPS");
			  stationNameAndCodeMap.put("Colindale", "COL");
			  stationNameAndCodeMap.put("East Finchley", "EFY");
			  // "Edgware" and the "Edgware Road" keys are distinct, because there is no prefix
			  // matching.
			  stationNameAndCodeMap.put("Edgware", "EDG");
			  stationNameAndCodeMap.put("Euston", "EUS");
			  stationNameAndCodeMap.put("Finchley Central", "FYC");
			  stationNameAndCodeMap.put("Golders Green", "GGR");
			  stationNameAndCodeMap.put("Goodge Street", "GST");
			  stationNameAndCodeMap.put("Hampstead", "HMP");
			  stationNameAndCodeMap.put("Hendon Central", "HND");
			  stationNameAndCodeMap.put("High Barnet", "HBT");
			  stationNameAndCodeMap.put("Highgate", "HIG");
			  stationNameAndCodeMap.put("Kennington", "KEN");
			  stationNameAndCodeMap.put("Kentish Town", "KTN");
			  stationNameAndCodeMap.put("Leicester Square", "LSQ");
			  stationNameAndCodeMap.put("Mill Hill East", "MHE");
			  stationNameAndCodeMap.put("Morden", "MOR");
			  stationNameAndCodeMap.put("Mornington Crescent", "MCR");
			  stationNameAndCodeMap.put("Old Street", "OLD");
			  stationNameAndCodeMap.put("Oval", "OVL");
			  stationNameAndCodeMap.put("South Wimbledon", "SWM");
			  stationNameAndCodeMap.put("Stockwell", "STK");
			  stationNameAndCodeMap.put("Tooting Bec", "TBE");
			  stationNameAndCodeMap.put("Tooting Broadway", "TBY");
			  stationNameAndCodeMap.put("Totteridge and Whetstone", "TOT");
			  stationNameAndCodeMap.put("Tufnell Park", "TPK");
			  stationNameAndCodeMap.put("Warren Street", "WST");
			  stationNameAndCodeMap.put("West Finchley", "WFY");
			  stationNameAndCodeMap.put("Woodside Park", "WSP");

		  //PICCADILLY
			  stationNameAndCodeMap.put("Alperton", "ALP");
			  stationNameAndCodeMap.put("Arnos Grove", "AGR");
			  stationNameAndCodeMap.put("Arsenal", "ARL");
			  stationNameAndCodeMap.put("Boston Manor", "BOS");
			  stationNameAndCodeMap.put("Bounds Green", "BGR");
			  stationNameAndCodeMap.put("Caledonian Road", "CRD");
			  stationNameAndCodeMap.put("Cockfosters", "CFS");
			  stationNameAndCodeMap.put("Covent Garden", "COV");
			  stationNameAndCodeMap.put("Finsbury Park", "FPK");
			  stationNameAndCodeMap.put("Hatton Cross", "HTX");
			  stationNameAndCodeMap.put("Heathrow Terminal 4", "HTF");
			  stationNameAndCodeMap.put("Heathrow Terminal 5", "HRV");
			  // The key is spelled "Terminals 123" exactly, with no spaces or commas between the
			  // digits.
			  stationNameAndCodeMap.put("Heathrow Terminals 123", "HRC");
			  stationNameAndCodeMap.put("Holloway Road", "HRD");
			  stationNameAndCodeMap.put("Hounslow Central", "HNC");
			  stationNameAndCodeMap.put("Hounslow East", "HNE");
			  stationNameAndCodeMap.put("Hounslow West", "HNW");
			  stationNameAndCodeMap.put("Hyde Park Corner", "HPC");
			  stationNameAndCodeMap.put("Knightsbridge", "KNB");
			  stationNameAndCodeMap.put("Manor House", "MNR");
			  stationNameAndCodeMap.put("North Ealing", "NEL");
			  stationNameAndCodeMap.put("Northfields", "NFD");
			  stationNameAndCodeMap.put("Oakwood", "OAK");
			  stationNameAndCodeMap.put("Osterley", "OST");
			  stationNameAndCodeMap.put("Park Royal", "PRY");
			  stationNameAndCodeMap.put("Russell Square", "RSQ");
			  stationNameAndCodeMap.put("South Ealing", "SEL");
			  stationNameAndCodeMap.put("South Harrow", "SHR");
			  stationNameAndCodeMap.put("Southgate", "SGT");
			  stationNameAndCodeMap.put("Sudbury Hill", "SHL");
			  stationNameAndCodeMap.put("Sudbury Town", "STN");
			  stationNameAndCodeMap.put("Turnpike Lane", "TPL");
			  stationNameAndCodeMap.put("Wood Green", "WGN");
		  //Victoria
			  stationNameAndCodeMap.put("Blackhorse Road", "BHR");
			  stationNameAndCodeMap.put("Brixton", "BRX");
			  stationNameAndCodeMap.put("Highbury and Islington", "HBY");
			  stationNameAndCodeMap.put("Pimlico", "PIM");
			  stationNameAndCodeMap.put("Seven Sisters", "SVS");
			  stationNameAndCodeMap.put("Tottenham Hale", "TTH");
			  stationNameAndCodeMap.put("Vauxhall", "VUX");
			  // The last entry; the map holds only the names put here, so unlisted stations look
			  // up null.
			  stationNameAndCodeMap.put("Walthamstow Central", "WAL");
	}
	
}
