package com.valsato.tubeandbus.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps station display names to three-letter codes; lookups need the exact spelling, case and
 * punctuation used here.
 */
public class StationCodesMap {

	public static final Map<String, String> myMap;
	
	static
	{
	  // A name put twice keeps only the later code, so stations that share a name are told apart
	  // by a bracketed suffix, e.g. "Hammersmith (District)" and "Hammersmith (H & C)".
	  myMap = new HashMap<String, String>();
	  //Bakerloo
	  myMap.put("Baker Street", "BST"); 
	  myMap.put("Charing Cross", "CHX");
	  myMap.put("Edgware Road (Bakerloo)", "ERB");
	  myMap.put("Elephant and Castle", "ELE");
	  myMap.put("Embankment", "EMB");
	  myMap.put("Harlesden", "HSD");
	  myMap.put("Harrow and Wealdstone", "HAW");
	  myMap.put("Kensal Green", "KGN");
	  myMap.put("Kenton", "KNT");
	  myMap.put("Kilburn Park", "KPK");
	  myMap.put("Lambeth North", "LAM");
	  myMap.put("Maida Vale", "MDV");
	  myMap.put("Marylebone", "MYB");
	  myMap.put("North Wembley", "NWM");
	  myMap.put("Oxford Circus", "OXC");
	  myMap.put("Paddington", "PAD");
	  myMap.put("Piccadilly Circus", "PIC");
	  myMap.put("Queen's Park", "QPK");
	  myMap.put("Regent's Park", "RPK");
	  myMap.put("South Kenton", "SKT");
	  myMap.put("Stonebridge Park", "SPK");
	  myMap.put("Warwick Avenue", "WAR");
	  myMap.put("Waterloo", "WLO");
	  myMap.put("Wembley Central", "WEM");
	  myMap.put("Willesden Junction", "WJN");
	  //Central
	  myMap.put("Bank", "BNK");
	  myMap.put("Barkingside", "BDE");
	  myMap.put("Bethnal Green", "BNG");
	  myMap.put("Bond Street", "BDS");
	  myMap.put("Buckhurst Hill", "BHL");
	  myMap.put("Chancery Lane", "CYL");
	  myMap.put("Chigwell", "CHG");
	  myMap.put("Debden", "DEB");
	  myMap.put("Ealing Broadway", "EBY");
	  myMap.put("East Acton", "EAC");
	  myMap.put("Epping", "EPP");
	  myMap.put("Fairlop", "FLP");
	  myMap.put("Gants Hill", "GHL");
	  myMap.put("Grange Hill", "GRH");
	  myMap.put("Greenford", "GFD");
	  myMap.put("Hainault", "HAI");
	  myMap.put("Hanger Lane", "HLN");
	  myMap.put("Holborn", "HOL");
	  myMap.put("Holland Park", "HPK");
	  myMap.put("Lancaster Gate", "LAN");
	  myMap.put("Leyton", "LEY");
	  myMap.put("Leytonstone", "LYS");
	  myMap.put("Liverpool Street", "LST");
	  myMap.put("Loughton", "LTN");
	  myMap.put("Marble Arch", "MAR");
	  myMap.put("Mile End", "MLE");
	  myMap.put("Newbury Park", "NEP");
	  myMap.put("North Acton", "NAC");
	  myMap.put("Northolt", "NHT");
	  myMap.put("Notting Hill Gate", "NHG");
	  myMap.put("Perivale", "PER");
	  myMap.put("Queensway", "QWY");
	  myMap.put("Redbridge", "RED");
	  myMap.put("Roding Valley", "ROD");
	  myMap.put("Ruislip Gardens", "RUG");
	  // These names are spelt with escaped character sequences rather than a plain apostrophe, so
	  // lookups must pass exactly this string; "Shepherd's Bush" with an ASCII apostrophe finds
	  // nothing.
	  myMap.put("Shepherd\u00e2\u20ac\u2122s Bush", "SBC");
	  myMap.put("Snaresbrook", "SNB");
	  myMap.put("South Ruislip", "SRP");
	  myMap.put("South Woodford", "SWF");
	  myMap.put("St Paul\u00e2\u20ac\u2122s", "STP");
	  myMap.put("Stratford", "SFD");
	  myMap.put("Theydon Bois", "THB");
	  myMap.put("Tottenham Court Road", "TCR");
	  myMap.put("Wanstead", "WAN");
	  myMap.put("West Acton", "WAC");
	  myMap.put("West Ruislip", "WRP");
	  myMap.put("White City", "WCT");
	  myMap.put("Woodford", "WFD");
	  //DISTRICT
		  myMap.put("Acton Town", "ACT");
		  myMap.put("Aldgate East", "ALE");
		  myMap.put("Barking", "BKG");
		  myMap.put("Barons Court", "BCT");
		  myMap.put("Becontree", "BEC");
		  myMap.put("Blackfriars", "BLF");
		  myMap.put("Bow Road", "BWR");
		  myMap.put("Bromley-by-Bow", "BBB");
		  myMap.put("Cannon Street", "CST");
		  myMap.put("Chiswick Park", "CHP");
		  myMap.put("Dagenham East", "DGE");
		  myMap.put("Dagenham Heathway", "DGH");
		  myMap.put("Ealing Common", "ECM");
		  myMap.put("Earl\u00e2\u20ac\u2122s Court", "ECT");
		  myMap.put("East Ham", "EHM");
		  myMap.put("East Putney", "EPY");
		  // Two Edgware Road stations are told apart by the bracketed suffix in the name.
		  myMap.put("Edgware Road (H & C)", "ERD");
		  myMap.put("Elm Park", "EPK");
		  myMap.put("Fulham Broadway", "FBY");
		  myMap.put("Gloucester Road", "GRD");
		  myMap.put("Gunnersbury", "GUN");
		  myMap.put("Hammersmith (District)", "HMD");
		  myMap.put("High Street Kensington", "HST");
		  myMap.put("Hornchurch", "HCH");
		  myMap.put("Kensington (Olympia)", "OLY");
		  myMap.put("Kew Gardens", "KEW");
		  myMap.put("Mansion House", "MAN");
		  myMap.put("Monument", "MON");
		  myMap.put("Parsons Green", "PGR");
		  myMap.put("Plaistow", "PLW");
		  myMap.put("Putney Bridge", "PUT");
		  myMap.put("Ravenscourt Park", "RCP");
		  myMap.put("Richmond", "RMD");
		  myMap.put("Sloane Square", "SSQ");
		  myMap.put("South Kensington", "SKN");
		  myMap.put("Southfields", "SFS");
		  // Unlike the entries above, this name uses a plain ASCII apostrophe, so callers must
		  // match each spelling as written.
		  myMap.put("St. James's Park", "SJP");
		  myMap.put("Stamford Brook", "STB");
		  myMap.put("Stepney Green", "STG");
		  myMap.put("Temple", "TEM");
		  myMap.put("Tower Hill", "THL");
		  myMap.put("Turnham Green", "TGR");
		  myMap.put("Upminster", "UPM");
		  myMap.put("Upminster Bridge", "UPB");
		  myMap.put("Upney", "UPY");
		  myMap.put("Upton Park", "UPK");
		  myMap.put("Victoria", "VIC");
		  myMap.put("West Brompton", "WBT");
		  myMap.put("West Ham", "WHM");
		  myMap.put("West Kensington", "WKN");
		  myMap.put("Westminster", "WMS");
		  myMap.put("Whitechapel", "WCL");
		  myMap.put("Wimbledon", "WDN");
		  myMap.put("Wimbledon Park", "WMP");
		  //Metropolitan
			  myMap.put("Aldgate", "ALD");
			  myMap.put("Barbican", "BAR");
			  myMap.put("Euston Square", "ESQ");
			  myMap.put("Farringdon", "FAR");
			  myMap.put("Great Portland Street", "GPS");
			  myMap.put("Hammersmith (H & C)", "HMS");
			  myMap.put("King's Cross St Pancras", "KXX");
			  myMap.put("Moorgate", "MGT");
		  //JUBILEE
			  myMap.put("Bermondsey", "BER");
			  myMap.put("Canada Water", "CWR");
			  myMap.put("Canary Wharf", "CWF");
			  myMap.put("Canning Town", "CNT");
			  myMap.put("Canons Park", "CPK");
			  myMap.put("Dollis Hill", "DHL");
			  myMap.put("Finchley Road", "FRD");
			  myMap.put("Green Park", "GPK");
			  myMap.put("Kilburn", "KIL");
			  myMap.put("Kingsbury", "KBY");
			  myMap.put("London Bridge", "LON");
			  myMap.put("Neasden", "NEA");
			  myMap.put("North Greenwich", "NGW");
			  myMap.put("Queensbury", "QBY");
			  myMap.put("Southwark", "SWK");
			  myMap.put("St John\u00e2\u20ac\u2122s Wood", "SJW");
			  myMap.put("Stanmore", "STA");
			  myMap.put("Swiss Cottage", "SWC");
			  myMap.put("Wembley Park", "WPK");
			  myMap.put("West Hampstead", "WHD");
			  myMap.put("Willesden Green", "WLG");
		  //Metropolitan
			  myMap.put("Amersham", "AME");
			  myMap.put("Chalfont and Latimer", "CLF");
			  myMap.put("Chorleywood", "CWD");
			  // This entry sits in a group header that need not match its line; the header has no
			  // effect on the map.
			  myMap.put("Colliers Wood", "CLW");
			  myMap.put("Croxley", "CRX");
			  myMap.put("Eastcote", "ETE");
			  myMap.put("Harrow on the Hill", "HOH");
			  myMap.put("Hillingdon", "HDN");
			  myMap.put("Ickenham", "ICK");
			  myMap.put("Moor Park", "MPK");
			  myMap.put("North Harrow", "NHR");
			  myMap.put("Northwick Park", "NWP");
			  myMap.put("Northwood", "NWD");
			  myMap.put("Northwood Hills", "NWH");
			  myMap.put("Pinner", "PIN");
			  myMap.put("Rayners Lane", "RLN");
			  myMap.put("Rickmansworth", "RKY");
			  myMap.put("Ruislip", "RUI");
			  myMap.put("Ruislip Manor", "RUM");
			  myMap.put("Uxbridge", "UXB");
			  myMap.put("Watford", "WAT");
			  myMap.put("West Harrow", "WHR");
			  
		  //Northern
			  myMap.put("Angel", "ANG");
			  myMap.put("Archway", "ARC");
			  myMap.put("Balham", "BAL");
			  myMap.put("Belsize Park", "BPK");
			  myMap.put("Borough", "BOR");
			  myMap.put("Brent Cross", "BTX");
			  myMap.put("Burnt Oak", "BUR");
			  myMap.put("Camden Town", "CTN");
			  myMap.put("Chalk Farm", "CHF");
			  myMap.put("Clapham Common", "CPC");
			  myMap.put("Clapham North", "CPN");
			  myMap.put("Clapham South", "CPS");
			  myMap.put("Colindale", "COL");
			  myMap.put("East Finchley", "EFY");
			  myMap.put("Edgware", "EDG");
			  myMap.put("Euston", "EUS");
			  myMap.put("Finchley Central", "FYC");
			  myMap.put("Golders Green", "GGR");
			  myMap.put("Goodge Street", "GST");
			  myMap.put("Hampstead", "HMP");
			  myMap.put("Hendon Central", "HND");
			  myMap.put("High Barnet", "HBT");
			  myMap.put("Highgate", "HIG");
			  myMap.put("Kennington", "KEN");
			  myMap.put("Kentish Town", "KTN");
			  myMap.put("Leicester Square", "LSQ");
			  myMap.put("Mill Hill East", "MHE");
			  myMap.put("Morden", "MOR");
			  myMap.put("Mornington Crescent", "MCR");
			  myMap.put("Old Street", "OLD");
			  myMap.put("Oval", "OVL");
			  myMap.put("South Wimbledon", "SWM");
			  myMap.put("Stockwell", "STK");
			  myMap.put("Tooting Bec", "TBE");
			  myMap.put("Tooting Broadway", "TBY");
			  myMap.put("Totteridge and Whetstone", "TOT");
			  myMap.put("Tufnell Park", "TPK");
			  myMap.put("Warren Street", "WST");
			  myMap.put("West Finchley", "WFY");
			  myMap.put("Woodside Park", "WSP");

		  //PICCADILLY
			  myMap.put("Alperton", "ALP");
			  myMap.put("Arnos Grove", "AGR");
			  myMap.put("Arsenal", "ARL");
			  myMap.put("Boston Manor", "BOS");
			  myMap.put("Bounds Green", "BGR");
			  myMap.put("Caledonian Road", "CRD");
			  myMap.put("Cockfosters", "CFS");
			  myMap.put("Covent Garden", "COV");
			  myMap.put("Finsbury Park", "FPK");
			  myMap.put("Hatton Cross", "HTX");
			  // The Heathrow names are matched literally, including "Terminals 123".
			  myMap.put("Heathrow Terminal 4", "HTF");
			  myMap.put("Heathrow Terminal 5", "HRV");
			  myMap.put("Heathrow Terminals 123", "HRC");
			  myMap.put("Holloway Road", "HRD");
			  myMap.put("Hounslow Central", "HNC");
			  myMap.put("Hounslow East", "HNE");
			  myMap.put("Hounslow West", "HNW");
			  myMap.put("Hyde Park Corner", "HPC");
			  myMap.put("Knightsbridge", "KNB");
			  myMap.put("Manor House", "MNR");
			  myMap.put("North Ealing", "NEL");
			  myMap.put("Northfields", "NFD");
			  myMap.put("Oakwood", "OAK");
			  myMap.put("Osterley", "OST");
			  myMap.put("Park Royal", "PRY");
			  myMap.put("Russell Square", "RSQ");
			  myMap.put("South Ealing", "SEL");
			  myMap.put("South Harrow", "SHR");
			  myMap.put("Southgate", "SGT");
			  myMap.put("Sudbury Hill", "SHL");
			  myMap.put("Sudbury Town", "STN");
			  myMap.put("Turnpike Lane", "TPL");
			  myMap.put("Wood Green", "WGN");
		  //Victoria
			  myMap.put("Blackhorse Road", "BHR");
			  myMap.put("Brixton", "BRX");
			  myMap.put("Highbury and Islington", "HBY");
			  myMap.put("Pimlico", "PIM");
			  myMap.put("Seven Sisters", "SVS");
			  myMap.put("Tottenham Hale", "TTH");
			  myMap.put("Vauxhall", "VUX");
			  myMap.put("Walthamstow Central", "WAL");
	}
	
}
